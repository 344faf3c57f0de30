/*
 * A JsonConverter that parses and formats dates with one SimpleDateFormat built from the pattern
 * passed to the constructor.
 */
package com.lorrodor.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.sf.json.JSONException;
import net.sf.json.JsonConfig;

public class DateValueConverter implements JsonConverter {

	private final SimpleDateFormat df;

	public DateValueConverter(String dateFormat) {
		df = new SimpleDateFormat(dateFormat);
	}

	@Override
	public Object fromString(String key, String value, JsonConfig config) {
		try {
			return df.parse(value);
		} catch (ParseException e) {
			// Text that does not match the pattern surfaces as a JSONException wrapping the
			// ParseException.
			throw new JSONException(e);
		}
	}

	@Override
	public String toString(String key, Object value, JsonConfig config) {
		return df.format(value);
	}
}
