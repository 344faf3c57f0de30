package com.lorrodor.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsonConverterProvider {
	private final Map<Class<?>, JsonConverter> factory = new ConcurrentHashMap<Class<?>, JsonConverter>();
	
	public void add(Class<?> type, JsonConverter converter) {
		// A later converter for the same type replaces the earlier one.
		factory.put(type, converter);
	}

	public boolean contain(Class<?> type) {
		// Exact type only; unlike find, superclasses are not checked.
		return factory.containsKey(type);
	}

	public JsonConverter find(Class<?> type) {
		// Walks the superclass chain up to but not including Object, so a converter registered for
		// Object is never found, and interfaces are skipped. For an interface or primitive type the
		// chain ends at null.
		for (Class<?> clazz = type; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			JsonConverter converter = factory.get(clazz);
			if (converter != null) {
				return converter;
			}
		}
		return null;
	}
	
	public JsonConverter get(Object value) {
		// A Class argument is used as the type itself; a null value throws.
		Class<?> type = (value instanceof Class) ? (Class<?>) value : value.getClass();
		return find(type);
	}
}
