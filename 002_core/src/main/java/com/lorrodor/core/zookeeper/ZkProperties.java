/*
 * Loads the zookeeper settings once, when the class initializes, from
 * properties/zookeeper.properties on the context class loader, and serves values by section and
 * key. If reading throws, the useZookeeper switch is turned off.
 */
package com.lorrodor.core.zookeeper;

import com.lorrodor.core.util.INIConfiguration;

import java.util.Map;

public class ZkProperties {
	
	/**
	 * zk的开关
	 */
	static boolean useZookeeper = true;

	private final static INIConfiguration config;
	
	static{
		config = new INIConfiguration();
		try {
			config.read(Thread.currentThread().getContextClassLoader().getResourceAsStream("properties/zookeeper.properties"));
		} catch (Exception e) {
			useZookeeper = false;
		}
	}


	public static String getString(String sectionName, String key) {
		Map<String, String> section = config.getSection(sectionName);
		return section.get(key);
	}

	public static int getInt(String sectionName, String key) {
		Map<String, String> section = config.getSection(sectionName);
		// A missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(section.get(key));
	}
	
}
