/*
 * Converts request strings into a target type, base64-decoding values that start with '~', and
 * encodes outgoing values with XmlBase64. The constructor chooses once how to build the type and
 * stores either a public String constructor or a static factory method. fromString decodes through
 * getParameter, then returns String as is, parses primitives via stringToPrimitive, or calls the
 * stored constructor or method. A type with none of these fails when the converter is created, not
 * on a request.
 */
package com.lorrodor.core.rs;

import com.lorrodor.core.Lorrodor;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.XmlBase64;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.ParamConverter;

public class Base64ParamConverter<T> implements ParamConverter<T> {

	private final Log log = LogFactory.getLog(ParamConverter.class);

	private final Class<T> type;

	private Constructor<T> constructor;

	/**
	 * fromValue(String), fromString(String) or valueOf(String)
	 */
	private Method valueOf;

	/**
	 * Lookup order is a public constructor taking String, then a public fromValue(String) on a
	 * type annotated with javax.xml.bind's XmlEnum, then static fromString or valueOf. The XmlEnum
	 * annotation is compared by class name, so there is no compile-time dependency on JAXB. Each
	 * miss is logged as a warning and the search continues.
	 */
	public Base64ParamConverter(final Class<T> clazz) {
		super();
		this.type = clazz;
		if (type.isPrimitive() || type == String.class) {
			// Primitive类型与String类型在fromString中特殊处理，无需构造函数或转换方法
			return;
		}

		try {
			Constructor<T> c = type.getConstructor(String.class);
			constructor = Modifier.isPublic(c.getModifiers()) ? c : null;
		} catch (final NoSuchMethodException e) {
			log.warn("failed to try the constructor:" + type.getName() + "(String)", e);
		}

		if (constructor != null) {
			// 是否存在构造函数且为public
			return;
		}

		try {
			Method m = type.getDeclaredMethod("fromValue", String.class);
			if (Modifier.isPublic(m.getModifiers())) {
				Annotation[] annotations = type.getAnnotations();
				for (Annotation ann : annotations) {
					Class<? extends Annotation> ann_type = ann.annotationType();
					if (ann_type.getName().equals("javax.xml.bind.annotation.XmlEnum")) {
						valueOf = m;
					}
				}
			}

		} catch (NoSuchMethodException e) {
			log.warn("failed to try the method:'fromValue' for class [" + type.getName() + "]", e);
		}

		if (valueOf != null) {
			// 是否为XmlEnum
			return;
		}

		/*
		 * 枚举类型优先使用静态fromString()，其他类型优先使用静态valueOf()
		 */
		Method fromStringMethod = null;
		try {
			fromStringMethod = type.getDeclaredMethod("fromString", String.class);
			if (!Modifier.isStatic(fromStringMethod.getModifiers())) {
				// Not a static method
				fromStringMethod = null;
			}
		} catch (final NoSuchMethodException e) {
			log.warn("failed to try the method:'fromString' for class [" + type.getName() + "]", e);
		}
		try {
			valueOf = type.getDeclaredMethod("valueOf", String.class);
			if (!Modifier.isStatic(valueOf.getModifiers())) {
				valueOf = null;
			}
		} catch (final NoSuchMethodException e) {
			log.warn("failed to try the method:'valueOf' for class [" + type.getName() + "]", e);
		}
		// Example: an enum declaring fromString alongside its implicit valueOf ends up using
		// fromString here, while a non-enum class with only fromString gets it through the else
		// branch.
		if (type.isEnum()) {
			if (fromStringMethod != null) {
				valueOf = fromStringMethod;
			}
		} else if (valueOf == null) {
			valueOf = fromStringMethod;
		}
		// This exception propagates out of Base64ParamConverterProvider.getConverter, so an
		// unsupported type fails when its converter is requested.
		if (valueOf == null) {
			throw new RuntimeException(
					"Unable to find a constructor that takes a String param or a valueOf() or fromString() method for type: "
							+ type.getName());
		}
	}

	/**
	 * 
	 * @see javax.ws.rs.ext.ParamConverter#fromString(java.lang.String)
	 */
	@Override
	public T fromString(String value) {
		// Decoding happens before every branch, so String and primitive targets also receive
		// decoded text. For example, "42" for an int has no '~' prefix, passes through unchanged
		// and parses to 42.
		final String val = getParameter(value);
		log.debug("[{}]:[{}] ------ [{}]", type.getName(), value, val);
		if (type == String.class) {
			return (T) val;
		}
		if (type.isPrimitive()) {
			return (T) stringToPrimitive(val);
		}
		if (constructor != null) {
			try {
				return constructor.newInstance(val);
			} catch (final InstantiationException e) {
				throw new BadRequestException("Unable to extract parameter from http request for " + type.getName()
						+ " value is '" + val + "'", e);
			} catch (final IllegalAccessException e) {
				throw new BadRequestException(
						"Unable to extract parameter from http request: " + type.getName() + " value is '" + val + "'",
						e);
			} catch (final InvocationTargetException e) {
				// A WebApplicationException thrown by the target's own code is rethrown unchanged
				// and keeps its status. Any other failure becomes a 400 BadRequestException
				// carrying the cause.
				final Throwable targetException = e.getTargetException();
				if (targetException instanceof WebApplicationException) {
					throw (WebApplicationException) targetException;
				}
				throw new BadRequestException(
						"Unable to extract parameter from http request: " + type.getName() + " value is '" + val + "'",
						targetException);
			}
		} else if (valueOf != null) {
			try {
				return (T) valueOf.invoke(null, val);
			} catch (final IllegalAccessException e) {
				throw new BadRequestException(
						"Unable to extract parameter from http request: " + type.getName() + " value is '" + val + "'",
						e);
			} catch (final InvocationTargetException e) {
				final Throwable targetException = e.getTargetException();
				if (targetException instanceof WebApplicationException) {
					throw (WebApplicationException) targetException;
				}
				throw new BadRequestException(
						"Unable to extract parameter from http request: " + type.getName() + " value is '" + val + "'",
						targetException);
			}
		}
		return null;
	}

	/**
	 * Output is encoded on both paths, even for values that fromString would accept undecoded.
	 * Non-String values go through String.valueOf, so a null non-String value encodes the text
	 * "null".
	 */
	public String toString(T value) {
		log.debug("before convert to,the value is [{}]", value);
		if (type == String.class) {
			return XmlBase64.encode((String) value);
		}
		return XmlBase64.encode(String.valueOf(value));
	}

	/**
	 * Called only for primitive targets. A null value yields false for boolean and is treated as
	 * "0" for numeric types, so a missing int becomes 0. Malformed text throws
	 * NumberFormatException, and an unlisted type such as char yields null.
	 */
	private Object stringToPrimitive(String value) {
		if (type == boolean.class || type == Boolean.class) {
			return (value == null ? Boolean.FALSE : Boolean.valueOf(value));
		}

		if (value == null) {
			value = "0";
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(value);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(value);
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(value);
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(value);
		}

		return null;

	}

	/**
	 * 根据特定前缀判断是否需要进行base64解码
	 * 
	 * @return String
	 */
	private static String getParameter(String par) {
		if(par==null || par.isEmpty()){
			return par;
		}
		// Only a leading '~' triggers decoding. The whole string, marker included, goes to
		// XmlBase64.decode, and the bytes are read with Lorrodor.DEFAULT_CHARSET. Null and empty
		// input are returned as given.
		if (par.charAt(0) == '~') {
			byte[] bs = XmlBase64.decode(par);
			return new String(bs, Lorrodor.DEFAULT_CHARSET);
		} else {
			return par;
		}
	}

}
