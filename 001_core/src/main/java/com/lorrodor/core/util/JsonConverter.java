/*
 * Two-way text conversion for one value type, given the JSON key.
 */
package com.lorrodor.core.util;

import net.sf.json.JsonConfig;

public interface JsonConverter {
	Object fromString(String key, String value, JsonConfig config);

	String toString(String key, Object value, JsonConfig config);
}
