package com.lorrodor.core.rs.spi;

import com.lorrodor.core.dao.multi.ReflectHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.PathParam;

import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

/**
 * Injector for path parameters, named by @PathParam or by the caller.
 */
public class PathParamInjector extends org.jboss.resteasy.core.PathParamInjector {

	public PathParamInjector(Class<?> type, Type genericType, AccessibleObject target, Annotation[] annotations,
			ResteasyProviderFactory factory) {
		// The annotations must hold a @PathParam; without one the lookup gives null and this line
		// throws.
		this(type, genericType, target, FindAnnotation.findAnnotation(annotations, PathParam.class).value(),
				annotations, factory);
	}

	public PathParamInjector(Class<?> type, Type genericType, AccessibleObject target, String paramName,
			Annotation[] annotations, ResteasyProviderFactory factory) {
		// Default value and Encoded follow the same rules as for query parameters.
		super(type, genericType, target, paramName, StringParamInjector.defaultValue(annotations),
				StringParamInjector.encoded(type, target, annotations), annotations, factory);
		// Other types keep the superclass's extractor.
		if (type.isPrimitive()) {
			// RESTEasy's own extractor is private and converts a primitive without the converter, so one
			// that decodes a '~' value first takes its place; a bad value still answers 404.
			try {
				// "extractor" must match the superclass's private field name. A field renamed
				// there makes getField throw IllegalArgumentException, not IllegalAccessException.
				ReflectHelper.setFiledValue(this, "extractor", new StringParamInjector(type, genericType, paramName,
						PathParam.class, StringParamInjector.defaultValue(annotations), target, annotations, factory) {
					@Override
					protected void throwProcessingException(String message, Throwable cause) {
						throw new NotFoundException(message, cause);
					}
				});
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
