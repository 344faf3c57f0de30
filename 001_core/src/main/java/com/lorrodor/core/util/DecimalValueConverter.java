/*
 * A JsonConverter that parses and formats numbers with one DecimalFormat built from the
 * constructor's pattern.
 */
package com.lorrodor.core.util;

import java.text.DecimalFormat;
import java.text.ParseException;

import net.sf.json.JSONException;
import net.sf.json.JsonConfig;

public class DecimalValueConverter implements JsonConverter {

	private final DecimalFormat df;

	public DecimalValueConverter(String dateFormat) {
		df = new DecimalFormat(dateFormat);
	}

	@Override
	public Object fromString(String key, String value, JsonConfig config) {
		try {
			// DecimalFormat.parse returns a Long when the text fits one and a Double otherwise.
			// Unparseable text becomes a JSONException.
			return df.parse(value);
		} catch (ParseException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString(String key, Object value, JsonConfig config) {
		return df.format(value);
	}
}
