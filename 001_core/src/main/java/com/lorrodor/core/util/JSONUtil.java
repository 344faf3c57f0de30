/*
 * Thin wrappers over json-lib that turn lists, maps and beans into JSONArray or JSONObject, and
 * JSON text back into beans. The overloads differ only in the JsonConfig they build. A non-null
 * date pattern registers DateJsonValueProcessor for Date, and a non-null number pattern registers
 * NumberJsonValueProcessor for Double and Float. A null pattern leaves json-lib's default handling
 * for that type.
 */
package com.lorrodor.core.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

/**
 * 使用lib: json-lib
 * 
 *
 */
@Deprecated
public class JSONUtil {
	/**
	 * 将List对象序列化为JSON文本
	 */
	public static JSONArray list2JsonArray(List<?> paramer) {
		// This uses the default JsonConfig, so no date pattern is applied.
		return JSONArray.fromObject(paramer);
	}

	/**
	 * 将List对象序列化为JSON文本
	 */
	public static JSONArray list2JsonArray(List<?> paramer, String formart) {
		// A fresh JsonConfig is built per call, so a pattern affects only this conversion, unlike
		// the global morpher in json2Object.
		JsonConfig jsonConfig = new JsonConfig();
		if (formart != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(formart));
		}
		return JSONArray.fromObject(paramer, jsonConfig);
	}

	public static JSONArray list2JsonArray(List<?> paramer, String formart, String numberFormart) {
		JsonConfig jsonConfig = new JsonConfig();
		if (formart != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(formart));
		}

		if (numberFormart != null) {
			// Only Double and Float get the number pattern; Integer, Long and BigDecimal values
			// follow json-lib's default rules.
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberJsonValueProcessor(numberFormart));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberJsonValueProcessor(numberFormart));
		}

		return JSONArray.fromObject(paramer, jsonConfig);
	}

	/**
	 * 将Map对象序列化为JSON文本
	 * 
	 * @param paramer
	 * @return
	 */
	public static JSONObject map2Json(Map<String, ?> paramer) {
		return JSONObject.fromObject(paramer);
	}

	/**
	 * 将Map对象序列化为JSON文本
	 * 
	 * @param paramer
	 * @return
	 */
	public static JSONObject map2Json(Map<String, ?> paramer, String formart) {
		JsonConfig jsonConfig = new JsonConfig();
		if (formart != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(formart));
		}
		return JSONObject.fromObject(paramer, jsonConfig);
	}

	/**
	 * 将Map对象序列化为JSON文本
	 * 
	 * @param paramer
	 * @return
	 */
	public static JSONObject map2Json(Map<String, ?> paramer, String formart, String numberFormart) {
		JsonConfig jsonConfig = new JsonConfig();
		if (formart != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(formart));
		}

		if (numberFormart != null) {
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberJsonValueProcessor(numberFormart));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberJsonValueProcessor(numberFormart));
		}
		return JSONObject.fromObject(paramer, jsonConfig);
	}

	/**
	 * 将对象序列化为JSON文本
	 * 
	 * @param bean
	 * @return
	 */
	public static String object2Json(Object bean) {
		// A String is returned unchanged, taken as JSON text already, instead of being passed to
		// JSONObject.fromObject.
		if (bean instanceof String) {
			return (String) bean;
		}
		// Unlike the other object2Json overload, this one returns the text rather than the
		// JSONObject.
		return JSONObject.fromObject(bean).toString();
	}

	/**
	 * 将对象序列化为JSON文本
	 * 
	 * @param bean
	 * @return
	 */
	public static JSONObject object2Json(Object bean, String formart) {
		JsonConfig jsonConfig = new JsonConfig();
		if (formart != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(formart));
		}
		return JSONObject.fromObject(bean, jsonConfig);
	}

	/**
	 * 将对象序列化为JSON文本
	 * 
	 * @param bean
	 * @return
	 */
	public static JSONObject object2Json(Object bean, String format, String numberFormart) {
		JsonConfig jsonConfig = new JsonConfig();
		if (format != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateJsonValueProcessor(format));
		}

		if (numberFormart != null) {
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberJsonValueProcessor(numberFormart));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberJsonValueProcessor(numberFormart));
		}
		return JSONObject.fromObject(bean, jsonConfig);
	}

	@SuppressWarnings("unchecked")
	public static <T> T json2Object(String json, Class<T> clazz) {
		// The text must hold a JSON object. toBean fills a new instance of clazz from its
		// properties, and its Object result is cast to T unchecked.
		JSONObject jsonObject = JSONObject.fromObject(json);
		return (T) JSONObject.toBean(jsonObject, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T json2Object(String json, Class<T> clazz, String[] formart) {
		// The morpher is registered in json-lib's global registry and replaces the one an earlier
		// call registered, so it stays in effect for every later conversion.
		JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(formart), true);
		// Date strings in the JSON are converted using the patterns passed in formart.
		JSONObject jsonObject = JSONObject.fromObject(json);
		return (T) JSONObject.toBean(jsonObject, clazz);
	}

}
