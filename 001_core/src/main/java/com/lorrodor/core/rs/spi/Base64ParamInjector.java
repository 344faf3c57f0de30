/*
 * Picks, in the constructor, the injector matching the @Base64Param type and forwards every inject
 * call to it. PATH, QUERY and FORM use this package's injectors, with param.value() as the name.
 * HEADER and COOKIE use RESTEasy's own injectors and pass any @DefaultValue along.
 */
package com.lorrodor.core.rs.spi;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.rs.Base64Param;
import com.lorrodor.core.rs.ParamType;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.NotFoundException;

import org.jboss.resteasy.core.CookieParamInjector;
import org.jboss.resteasy.core.HeaderParamInjector;
import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

public class Base64ParamInjector implements ValueInjector {

	private final static Log log = LogFactory.getLog(Base64ParamInjector.class);

	private final ParamType paramType;

	private ValueInjector valueInjector;

	public Base64ParamInjector(Class<?> type, Type genericType, AccessibleObject target, Base64Param param,
			Annotation[] annotations, ResteasyProviderFactory factory) {
		log.info("type={};target={};generic={}", type.getName(), target, genericType.getClass().getName());
		paramType = param.type();

		boolean isType = genericType instanceof ParameterizedType;

		log.info("type={};target={};generic={}", type.getName(), target, isType);

		// The generic type is passed through on these three branches, while HEADER and COOKIE
		// below receive String.class as their generic type.
		if (paramType == ParamType.PATH) {
			valueInjector = new PathParamInjector(type, genericType, target, param.value(), annotations, factory);
		} else if (paramType == ParamType.QUERY) {
			valueInjector = new QueryParamInjector(type, genericType, target, param.value(), annotations, factory);
		} else if (paramType == ParamType.FORM) {
			valueInjector = new FormParamInjector(type, genericType, target, param.value(), annotations, factory);
		} else {
			// Only the header and cookie injectors take the default as an argument. The form
			// injector reads @DefaultValue from the annotations itself.
			DefaultValue defaultVal = FindAnnotation.findAnnotation(annotations, DefaultValue.class);
			String defaultValue = null;
			if (defaultVal != null) {
				defaultValue = defaultVal.value();
			}
			if (paramType == ParamType.HEADER) {
				valueInjector = new HeaderParamInjector(type, String.class, target, param.value(), defaultValue,
						annotations, factory);
			} else if (paramType == ParamType.COOKIE) {
				valueInjector = new CookieParamInjector(type, String.class, target, param.value(), defaultValue,
						annotations, factory);
			} else {
				// Reached only for a ParamType not handled above. A subclass overriding
				// throwProcessingException must still throw, because otherwise valueInjector stays
				// null and inject fails.
				throwProcessingException(
						"Unknown EncodedParam:ParamName=[" + param.value() + "];ParamType=[" + param.type().name() + "]",
						null);
			}
		}

	}

	/**
	 * Raises NotFoundException, which is a 404 response, for an unrecognised parameter type.
	 */
	protected void throwProcessingException(String message, Throwable cause) {
		throw new NotFoundException(message, cause);
	}

	@Override
	public Object inject() {
		return valueInjector.inject();
	}

	@Override
	public Object inject(HttpRequest request, HttpResponse response) {
		return valueInjector.inject(request, response);
	}

}
