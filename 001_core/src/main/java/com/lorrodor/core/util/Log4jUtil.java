/*
 * Configures log4j once, when the class is loaded, from properties supplied by LogSettingFactory,
 * and hands out log4j loggers by module name or class. reloadConf replaces that configuration at
 * runtime from properties text.
 */
package com.lorrodor.core.util;

import com.lorrodor.core.logging.setting.LogSettingFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * 日志辅助类!
 * 
 * 类加载时即将配置装载好
 * 
 * 
 */
public class Log4jUtil {
	// 配置文件路径
	public static final String PROFILE = "properties/log4j.properties";
	// 模块名字
	public static final String LORRODOR_QUOTE = "quote";
	public static final String LORRODOR_SIMTRADE = "simtrade";
	public static final String LORRODOR_PERSONALSTOCK = "personalstock";
	public static final String LORRODOR_USER = "user";
	public static final String LORRODOR_ATTENTION = "attention";
	public static final String LORRODOR_MORE_APP = "moreApp";

	static {
		try {
			Properties pro = LogSettingFactory.getILogPropertiesLoad().load();
			PropertyConfigurator.configure(pro);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling either getLogger triggers the static configuration if the class is not yet loaded.
	 */
	public static Logger getLogger(String moduleName) {
		return Logger.getLogger(moduleName);
	}

	public static Logger getLogger(Class<?> paramer) {
		return Logger.getLogger(paramer);
	}

	public static void reloadConf(String configData) throws IOException {
		Properties props = new Properties();
		props.load(new StringReader(configData));

		// The text is parsed before the reset, so a load failure leaves the current configuration
		// in place. The reset clears the existing appenders and settings so none of the old ones
		// remain alongside the new.
		LogManager.resetConfiguration();
		PropertyConfigurator.configure(props);
	}
}
