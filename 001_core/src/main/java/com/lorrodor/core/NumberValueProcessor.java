/*
 * Formats Double and Float values with one DecimalFormat pattern while json-lib serializes a bean.
 * processObjectValue handles single values and processArrayValue handles arrays, and other types
 * become plain strings.
 */
package com.lorrodor.core;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 数字格式转换器
 */
public class NumberValueProcessor implements JsonValueProcessor {
	private final NumberFormat df;

	public NumberValueProcessor() {
		// The default pattern always gives four decimals: 3.14159 becomes "3.1416" and 2 becomes
		// "2.0000".
		df = new DecimalFormat("0.0000");
	}

	/**
	 * @param format 数字格式，例如“'#,##0.00;(#,##0.00)'”
	 */
	public NumberValueProcessor(String format) {
		df = new DecimalFormat(format);
	}

	public Object processArrayValue(Object value, JsonConfig config) {
		if (value == null) {
			return null;
		}
		if (!value.getClass().isArray()) {
			// A value that is not an array is only turned into a string, not number-formatted.
			return value.toString();
		}
		String[] s = null;
		// 这里假定每一个数组的元素类型都一样
		if (value instanceof Double[]) {
			Double[] v = (Double[]) value;
			s = new String[v.length];
			for (int i = 0; i < v.length; i++) {
				// A null element stays null.
				s[i] = v[i] == null ? null : df.format(v[i]);
			}
			return s;
		}
		if (value instanceof Float[]) {
			Float[] v = (Float[]) value;
			s = new String[v.length];
			for (int i = 0; i < v.length; i++) {
				s[i] = v[i] == null ? null : df.format(v[i]);
			}
			return s;
		}
		Object[] obj = (Object[]) value;
		s = new String[obj.length];
		for (int i = 0; i < obj.length; i++) {
			// Other element types skip the pattern, and a null element becomes "null", unlike the
			// Double and Float branches, which keep null.
			s[i] = String.valueOf(obj[i]);
		}
		return s;
	}

	public Object processObjectValue(String key, Object value, JsonConfig config) {
		if (value == null) {
			return null;
		}
		if (value instanceof Double) {
			String str = df.format((Double) value);
			return str;
		}
		if (value instanceof Float) {
			String str = df.format((Float) value);
			return str;
		}
		// Integer, Long and other types keep their own toString text, unformatted.
		return value.toString();
	}
}
