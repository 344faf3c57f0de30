/*
 * Copies a string map into a new Properties object; a null map, key or value throws.
 */
package com.lorrodor.core.util;

import java.util.Map;
import java.util.Properties;

public class MapUtil {

	public static Properties castToProperties(Map<String, String> map) {
		Properties props = new Properties();
		props.putAll(map);
		return props;
	}
}
