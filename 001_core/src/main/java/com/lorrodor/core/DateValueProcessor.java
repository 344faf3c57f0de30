/*
 * Turns Date and Calendar values into text with one shared date pattern while json-lib serializes
 * a bean. processObjectValue handles single values and processArrayValue handles arrays, and both
 * return null for a null value.
 */
package com.lorrodor.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class DateValueProcessor implements JsonValueProcessor {
	private final DateFormat df;

	/**
	 * @param format 日期格式，例如“yyyy-MM-dd HH:mm:ss”
	 */
	public DateValueProcessor(String format) {
		// The pattern is parsed once here, so an invalid pattern fails when the processor is built
		// rather than during serialization.
		df = new SimpleDateFormat(format);
	}

	public Object processArrayValue(Object value, JsonConfig config) {
		if (value == null) {
			return null;
		}
		if (!value.getClass().isArray()) {
			return value.toString();
		}
		String[] s = null;
		// 这里假定每一个数组的元素类型都一样
		if (value instanceof Date[]) {
			Date[] dt = (Date[]) value;
			s = new String[dt.length];
			for (int i = 0; i < dt.length; i++) {
				s[i] = df.format(dt[i]);
			}
			return s;
		}
		if (value instanceof Calendar[]) {
			Calendar[] cal = (Calendar[]) value;
			s = new String[cal.length];
			for (int i = 0; i < cal.length; i++) {
				// DateFormat does not format a Calendar here, so the Date from getTime() is
				// formatted instead.
				s[i] = df.format(cal[i].getTime());
			}
			return s;
		}
		// TODO 理论上说，数组的值要么是Date，要么是Calendar，觉得这里没有必要转载String[]数组
		Object[] obj = (Object[]) value;
		s = new String[obj.length];
		for (int i = 0; i < obj.length; i++) {
			// Arrays that are not Date or Calendar arrays skip the pattern, and a null element
			// becomes the text "null".
			s[i] = String.valueOf(obj[i]);
		}
		return s;
	}

	public Object processObjectValue(String key, Object value, JsonConfig config) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			String str = df.format(value);
			return str;
		}
		if (value instanceof Calendar) {
			String str = df.format(((Calendar) value).getTime());
			return str;
		}
		// Any other type comes back as its string form, not unchanged.
		return String.valueOf(value);
	}
}
