package com.lorrodor.core.logging.setting;

import com.lorrodor.core.logging.setting.impl.LogZkSettingImpl;
import com.lorrodor.core.util.Log4jUtil;
import com.lorrodor.core.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * Picks where the log4j settings come from: zookeeper when properties/zookeeper.properties is on
 * the classpath, else the classpath file Log4jUtil.PROFILE.
 */
public class LogSettingFactory {

	/**
	 * The switch every settings loader uses.
	 */
	public static boolean useZookeeper() {
		// This is checked on every call through the context class loader, so the answer can differ
		// between threads.
		return Thread.currentThread().getContextClassLoader().getResource("properties/zookeeper.properties") != null;
	}

	public static ILogSettingLoad getILogPropertiesLoad() {
		if (useZookeeper()) {
			return new LogZkSettingImpl();
		}
		// The file loader reads the file again on each load.
		return new ILogSettingLoad() {
			@Override
			public Properties load() {
				try {
					return PropertiesUtil.getProperties(Log4jUtil.PROFILE);
				} catch (IOException e) {
					// A missing or unreadable file gives null, not an exception, so callers must
					// handle null.
					return null;
				}
			}
		};
	}
}
