/*
 * Json-lib value processor that turns Double and Float values into strings shaped by a
 * DecimalFormat pattern, so those numbers come out as JSON strings with a fixed number of
 * decimals. Other non-null values become their toString text, and null stays null.
 */
package com.lorrodor.core.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 数字类型Json转换
 * 转换json时候Double型精度忽略不计 
 * 自定义数字格式化类，实现JsonValueProcessor接口
 */
@Deprecated
public class NumberJsonValueProcessor implements JsonValueProcessor{
	private final NumberFormat df;

	public NumberJsonValueProcessor(){
		// With the default pattern 0.0000, 3.14159 becomes "3.1416" and 2.5 becomes "2.5000".
		df = new DecimalFormat("0.0000");// 这里指定格式化的数据样式.可自定义设置.
	}
	
	public NumberJsonValueProcessor(String numFormart){
		df = new DecimalFormat(numFormart);// 这里指定格式化的数据样式.可自定义设置.
	}
	
	@Override
	public Object processArrayValue(Object value, JsonConfig config) {
		if (value == null)
			return null;
		if (value instanceof Double) {
			String str = df.format((Double) value);
			return str;
		}else if (value instanceof Float){
			String str = df.format((Float) value);
			return str;
		}
		return value.toString();
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig config) {
		if (value == null)
			return null;
		if (value instanceof Double) {
			String str = df.format((Double) value);
			return str;
		}else if (value instanceof Float){
			String str = df.format((Float) value);
			return str;
		}
		return value.toString();
	}

}
