package com.lorrodor.core;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

@Deprecated
public abstract class JSONHelper {
	public static JSONObject createJSON(String status, String message) {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("message", message);
		return json;
	}

	public static String returnJSON(String status, String message) {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("message", message);
		return json.toString();
	}

	/**
	 * 构造以“status” & “message”为属性基类的JSON对象字符串
	 * 
	 * @param status 状态码
	 * @param message 信息
	 * @param key 回复值的key
	 * @param value 回复值
	 * @return json形式字符串
	 */
	public static String returnJSON(String status, String message, String key, Object value) {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("message", message);
		json.put(key, value);
		return json.toString();
	}

	/**
	 * 以“result”为 key 的 JSON 对象的封装
	 * 
	 * @param status 状态码
	 * @param message 信息
	 * @param result json形式实体对象
	 * @return json形式字符串
	 */
	public static String returnJSON(String status, String message, Object result) {
		return returnJSON(status, message, "result", result);
	}

	/**
	 * Entries from the map are put after status and message, so a map key "status" or "message"
	 * replaces the defaults.
	 */
	public static String returnJSON(Map<String, ?> map) {
		JSONObject json = new JSONObject();
		json.put("status", "0000");
		json.put("message", "ok");
		json.putAll(map);
		return json.toString();
	}

	/**
	 * -1 is the marker meaning "no count", so no "num" key is written.
	 */
	public static String returnJSON(List<?> list) {
		return returnJSON(list, -1);
	}
	
	/**
	 * 以“result”为 key 的 JSON 对象的封装，并附带“token”
	 * 
	 * @param data json形式实体对象
	 * @param token 令牌
	 * @return json形式字符串
	 */
	public static String returnJSON(Object data, String token) {
		JSONObject json = new JSONObject();
		json.put("status", "0000");
		json.put("message", "ok");
		json.put("result", data);
		json.put("token", token);
		return json.toString();
	}
	
	public static String returnJSON(List<?> list, int number) {
		JSONObject json = new JSONObject();
		json.put("status", "0000");
		json.put("message", "ok");
		// Any real count of -1 is indistinguishable from "absent" and is dropped.
		if (number != -1) {
			json.put("num", number);
		}
		json.put("result", list);
		return json.toString();
	}

	/**
	 * 以“result”为 key 的 JSON 对象的封装
	 * 
	 * @param list 实体对象
	 * @param dateFormat 日期格式
	 * @param numberFormat 数字格式
	 * @return json形式字符串
	 */
	public static String returnJSON(List<?> list, String dateFormat, String numberFormat) {
		// With both formats null, only @JsonIgnore fields are skipped and values use the library's
		// default conversion.
		JsonConfig jsonConfig = new JsonConfig();
		if (dateFormat != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateValueProcessor(dateFormat));
		}
		if (numberFormat != null) {
			// Both boxed and primitive classes are registered because the library looks up
			// processors by the exact declared type; registering only Double.class would leave
			// double fields unformatted.
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Double.TYPE, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.TYPE, new NumberValueProcessor(numberFormat));
		}
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		// The list is converted first so the processors apply to every element; putting the raw
		// list into the result would bypass this config.
		JSONArray array = JSONArray.fromObject(list, jsonConfig);
		JSONObject json = new JSONObject();
		json.put("status", "0000");
		json.put("message", "ok");
		json.put("result", array);
		return json.toString();
	}

	/**
	 * 将对象实体转换成json形式字符串
	 * 
	 * @param bean 实体
	 * @return json字符串
	 */
	public static String object2JSON(Object bean) {
		// A String is taken as JSON already and returned as is, without any parsing or escaping.
		if (bean instanceof String) {
			return (String) bean;
		}
		JsonConfig config = new JsonConfig();
		config.addIgnoreFieldAnnotation(JsonIgnore.class);
		return JSONObject.fromObject(bean, config).toString();
	}

	/**
	 * 将对象实体转换成json形式对象
	 * 
	 * @param bean 实体
	 * @param dateFormat 日期格式
	 * @return JSONObject对象
	 */
	public static JSONObject object2JSON(Object bean, String dateFormat) {
		JsonConfig jsonConfig = new JsonConfig();
		if (dateFormat != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateValueProcessor(dateFormat));
		}
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		return JSONObject.fromObject(bean, jsonConfig);
	}

	/**
	 * 将对象实体转换成json形式对象
	 * 
	 * @param bean 实体
	 * @param format 日期格式
	 * @param numberFormat 数字格式
	 * @return JSONObject对象
	 */
	public static JSONObject object2JSON(Object bean, String format, String numberFormat) {
		JsonConfig jsonConfig = new JsonConfig();
		if (format != null) {
			jsonConfig.registerJsonValueProcessor(Date.class, new DateValueProcessor(format));
		}
		if (numberFormat != null) {
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Double.TYPE, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.TYPE, new NumberValueProcessor(numberFormat));
		}
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		return JSONObject.fromObject(bean, jsonConfig);
	}

	/**
	 * 将列表转换成JSONArray对象
	 * 
	 * @param list 实体列表
	 * @return JSONArray对象
	 */
	public static JSONArray list2JSONArray(List<?> list) {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		return JSONArray.fromObject(list, jsonConfig);
	}

	/**
	 * 将列表转换成JSONArray对象
	 * 
	 * @param list 实体列表
	 * @param dateFormat 日期格式
	 * @return JSONArray对象
	 */
	public static JSONArray list2JSONArray(List<?> list, String dateFormat) {
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		if (dateFormat != null) {
			// 动态配置json串中的date格式
			jsonConfig.registerJsonValueProcessor(Date.class, new DateValueProcessor(dateFormat));
		}
		return JSONArray.fromObject(list, jsonConfig);
	}

	/**
	 * 将列表转换成JSONArray对象
	 * 
	 * @param list 实体列表
	 * @param dateFormat 日期格式
	 * @param numberFormat 数字格式
	 * @return JSONArray对象
	 */
	public static JSONArray list2JSONArray(List<?> list, String dateFormat, String numberFormat) {
		JsonConfig jsonConfig = new JsonConfig();
		// The ignore annotation is set before conversion; fromObject reads the config once per
		// call.
		jsonConfig.addIgnoreFieldAnnotation(JsonIgnore.class);
		if (dateFormat != null) {
			// 动态配置json串中的date格式
			jsonConfig.registerJsonValueProcessor(Date.class, new DateValueProcessor(dateFormat));
		}
		if (numberFormat != null) {
			jsonConfig.registerJsonValueProcessor(Double.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.class, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Double.TYPE, new NumberValueProcessor(numberFormat));
			jsonConfig.registerJsonValueProcessor(Float.TYPE, new NumberValueProcessor(numberFormat));
		}
		return JSONArray.fromObject(list, jsonConfig);
	}

	/**
	 * json字符串转换成实体对象
	 * 
	 * @param json 待读取的json串
	 * @param clazz 所要转换的实体类型
	 * @return 返回数据实体
	 */
	public static <T> T json2Object(String json, Class<T> clazz) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		return (T) JSONObject.toBean(jsonObject, clazz);
	}

	/**
	 * json字符串转换成实体对象
	 * 
	 * @param json 待读取的json串
	 * @param clazz 所要转换的实体类型
	 * @param dateFormat 待转换的对象中的date类型的成员的格式
	 * @return 返回数据实体
	 */
	public static <T> T json2Object(String json, Class<T> clazz, String dateFormat) {
		// A single null format becomes a one-element array holding null.
		return json2Object(json, clazz, new String[]{dateFormat});
	}

	/**
	 * json字符串转换成实体对象
	 * 
	 * @param json 待读取的json串
	 * @param clazz 所要转换的实体类型
	 * @param dateFormat 待转换的对象中的date类型的成员的格式
	 * @return 返回数据实体
	 */
	public static <T> T json2Object(String json, Class<T> clazz, String... dateFormat) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		// This registers the date morpher in the library's global registry, so the formats stay in
		// effect for every later toBean call in the process, not only this one.
		JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(dateFormat), true);
		// For the call with no format, the global registry keeps whatever morphers earlier calls
		// registered, so results may vary with call history.
		return (T) JSONObject.toBean(jsonObject, clazz);
	}
}
