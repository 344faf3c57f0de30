/*
 * Adds '~' decoding for primitive parameters to RESTEasy's string conversion and holds the static
 * helpers the path and query injectors share. Those injectors read their default value and encoded
 * flag from here, and they decode through decoded before RESTEasy's own conversion runs.
 */
package com.lorrodor.core.rs.spi;

import com.lorrodor.core.Lorrodor;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.Encoded;

import org.jboss.resteasy.core.StringParameterInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * RESTEasy's conversion of request strings to a parameter's type.
 */
public class StringParamInjector extends StringParameterInjector {

	public StringParamInjector(Class<?> type, Type genericType, String paramName, Class<?> paramType,
			String defaultValue, AccessibleObject target, Annotation[] annotations, ResteasyProviderFactory factory) {
		super(type, genericType, paramName, paramType, defaultValue, target, annotations, factory);
	}

	@Override
	public Object extractValue(String strVal) {
		// Decoding happens before super, so the conversion sees plain text.
		return super.extractValue(decoded(baseType, strVal));
	}

	/**
	 * RESTEasy converts a primitive itself and never asks a ParamConverter, so a '~' value of a
	 * primitive is decoded here first.
	 */
	static String decoded(Class<?> baseType, String value) {
		// A null value passes through as is, and a non-primitive type gets the raw string.
		return value != null && baseType.isPrimitive() ? Lorrodor.getParameter(value) : value;
	}

	static String defaultValue(Annotation[] annotations) {
		// With no @DefaultValue the default is null.
		DefaultValue defaultVal = FindAnnotation.findAnnotation(annotations, DefaultValue.class);
		return defaultVal == null ? null : defaultVal.value();
	}

	static boolean encoded(Class<?> type, AccessibleObject target, Annotation[] annotations) {
		// The encoded flag holds when @Encoded is on the parameter, on the target member, or on
		// the parameter's type.
		return FindAnnotation.findAnnotation(annotations, Encoded.class) != null
				|| target.isAnnotationPresent(Encoded.class) || type.isAnnotationPresent(Encoded.class);
	}
}
