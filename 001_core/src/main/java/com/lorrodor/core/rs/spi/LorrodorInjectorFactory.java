/*
 * Replaces RESTEasy's injector factory so that path, query, form and @Base64Param parameters get
 * this package's injectors, and anything else goes to InjectorFactoryImpl. Method parameters
 * arrive as a Parameter, while fields and properties come through the targetClass overloads. Both
 * check annotations in a fixed order, so the first match wins.
 */
package com.lorrodor.core.rs.spi;

import com.lorrodor.core.rs.Base64Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

import javax.ws.rs.FormParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.core.InjectorFactoryImpl;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.metadata.Parameter;
import org.jboss.resteasy.util.FindAnnotation;

@Provider
public class LorrodorInjectorFactory extends InjectorFactoryImpl {

	@Override
	public ValueInjector createParameterExtractor(Parameter parameter, ResteasyProviderFactory factory) {

		// Order matters here: a parameter with both @QueryParam and @Base64Param gets
		// QueryParamInjector, and the @Base64Param type is ignored.
		if (findAnnotation(parameter.getAnnotations(), PathParam.class)) {
			return new PathParamInjector(parameter.getType(), parameter.getGenericType(),
					parameter.getAccessibleObject(), parameter.getAnnotations(), factory);
		}
		if (findAnnotation(parameter.getAnnotations(), QueryParam.class)) {
			return new QueryParamInjector(parameter.getType(), parameter.getGenericType(),
					parameter.getAccessibleObject(), parameter.getAnnotations(), factory);
		}

		if (findAnnotation(parameter.getAnnotations(), FormParam.class)) {
			return new FormParamInjector(parameter.getType(), parameter.getGenericType(),
					parameter.getAccessibleObject(), parameter.getAnnotations(), factory);
		}

		// Reached only when none of the standard parameter annotations matched. The injector then
		// picks its source from the annotation's type.
		Base64Param param =
			FindAnnotation.findAnnotation(parameter.getAnnotations(), Base64Param.class);
		if (param != null) {
			return new Base64ParamInjector(parameter.getType(), parameter.getGenericType(), parameter
					.getAccessibleObject(), param, parameter.getAnnotations(), factory);
		}

		// Other annotations, such as @HeaderParam or @Context, fall back to RESTEasy's default
		// handling.
		return super.createParameterExtractor(parameter, factory);
	}

	/**
	 * Convenience overload that passes useDefault as true.
	 */
	public ValueInjector createParameterExtractor(Class targetClass, AccessibleObject target, Class type,
			Type genericType, Annotation[] annotations, ResteasyProviderFactory factory) {
		return createParameterExtractor(targetClass, target, type, genericType, annotations, true, factory);
	}

	@Override
	public ValueInjector createParameterExtractor(Class targetClass, AccessibleObject target, Class type,
			Type genericType, Annotation[] annotations, boolean useDefault, ResteasyProviderFactory factory) {

		// Unlike the Parameter variant, there is no @FormParam branch here, so form-annotated
		// fields and properties are handled by the superclass.
		if (findAnnotation(annotations, PathParam.class)) {
			return new PathParamInjector(type, genericType, target, annotations, factory);
		} else if (findAnnotation(annotations, QueryParam.class)) {
			return new QueryParamInjector(type, genericType, target, annotations, factory);
		}

		Base64Param param = FindAnnotation.findAnnotation(annotations, Base64Param.class);
		if (param != null) {
			return new Base64ParamInjector(type, genericType, target, param, annotations, factory);
		}

		return super.createParameterExtractor(targetClass, target, type, genericType, annotations, useDefault,
				factory);
	}

	private boolean findAnnotation(Annotation[] annotations, Class<?> clazz) {
		return FindAnnotation.findAnnotation(annotations, clazz) != null;
	}

}
