/*
 * Extends RESTEasy's query-parameter injector so that, for a primitive parameter, a '~' value is
 * decoded before RESTEasy converts it. The default value and the encoded flag come from
 * StringParamInjector's helpers.
 */
package com.lorrodor.core.rs.spi;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import javax.ws.rs.QueryParam;

import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * Injector for query parameters, named by @QueryParam or by the caller.
 */
public class QueryParamInjector extends org.jboss.resteasy.core.QueryParamInjector {

	public QueryParamInjector(Class<?> type, Type genericType, AccessibleObject target, Annotation[] annotations,
			ResteasyProviderFactory factory) {
		this(type, genericType, target, FindAnnotation.findAnnotation(annotations, QueryParam.class).value(),
				annotations, factory);
	}

	public QueryParamInjector(Class<?> type, Type genericType, AccessibleObject target, String paramName,
			Annotation[] annotations, ResteasyProviderFactory factory) {
		super(type, genericType, target, paramName, StringParamInjector.defaultValue(annotations),
				StringParamInjector.encoded(type, target, annotations), annotations, factory);
	}

	@Override
	public Object extractValue(String strVal) {
		// baseType is set by the superclass, and only a primitive base type gets its value
		// decoded.
		return super.extractValue(StringParamInjector.decoded(baseType, strVal));
	}
}
