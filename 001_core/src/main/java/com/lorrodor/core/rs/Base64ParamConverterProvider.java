/*
 * Supplies a Base64ParamConverter for every parameter annotated with @PathParam, @FormParam,
 * @QueryParam or @Base64Param, so all such values pass through its '~'-prefix decoding. The first
 * matching annotation decides, and each getConverter call builds a fresh converter.
 */
package com.lorrodor.core.rs;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Priority;
import javax.ws.rs.FormParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ext.ParamConverter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(4000)
public class Base64ParamConverterProvider implements ParamConverterProvider {

	/**
	 * 
	 * @see javax.ws.rs.ext.ParamConverterProvider#getConverter(java.lang.Class,
	 * java.lang.reflect.Type, java.lang.annotation.Annotation[])
	 */
	@Override
	public <T> ParamConverter<T> getConverter(Class<T> clazz, Type genericType, Annotation[] annotations) {

		for (Annotation ann : annotations) {
			Class<? extends Annotation> type = ann.annotationType();
			if (type == PathParam.class || type == FormParam.class || type == QueryParam.class
					|| type == Base64Param.class) {
				return new Base64ParamConverter<T>(clazz);
			}
		}

		// Returning null tells the runtime this provider has no converter for the parameter, which
		// leaves it to other providers.
		return null;
	}

}
