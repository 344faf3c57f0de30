package com.lorrodor.core.dao.multi;

import java.lang.reflect.Field;

/**
 * Reads and writes a declared field, found on the object's class or one of its superclasses.
 */
public class ReflectHelper {

	public static Object getFieldValue(Object obj, String fieldName) throws IllegalAccessException {
		return getField(obj, fieldName).get(obj);
	}

	public static void setFiledValue(Object obj, String fieldName, Object value) throws IllegalAccessException {
		getField(obj, fieldName).set(obj, value);
	}

	private static Field getField(Object obj, String fieldName) {
		// The walk goes up to Object. The first match wins, so a subclass field hides a superclass
		// field of the same name.
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				// Needed so private fields can be read and written.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Thrown unchecked when no class in the chain declares the field.
		throw new IllegalArgumentException("no field " + fieldName + " in " + obj.getClass());
	}
}
