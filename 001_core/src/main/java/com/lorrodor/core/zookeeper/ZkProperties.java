/*
 * Reads properties/zookeeper.properties from the classpath once, when the class initializes, as
 * INI sections, and looks up string or integer values by section and key.
 */
package com.lorrodor.core.zookeeper;

import com.lorrodor.core.util.INIConfiguration;

import java.io.IOException;
import java.util.Map;

/**
 * 加载zk 信息 不包括动态 静态从本地读取
 *
 */
public class ZkProperties {
	
	private static final INIConfiguration config = new INIConfiguration();
	
	static{
		try {
			config.read(Thread.currentThread().getContextClassLoader().getResourceAsStream("properties/zookeeper.properties"));
		} catch (IOException e) {
			// A read failure makes class initialization fail, so later uses of ZkProperties throw
			// errors.
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public static String getString(String sectionName ,String key){
		Map<String, String> section = config.getSection(sectionName);
		return section.get(key);
	}
	
	public static int getInt(String sectionName ,String key){
		Map<String, String> section = config.getSection(sectionName);
		return Integer.parseInt(section.get(key));
	}

}
