/*
 * Injects a form field into a resource parameter. The constructors fix the field name, either from
 * @FormParam or as given by a caller such as Base64ParamInjector, and init records @DefaultValue
 * and @Encoded and builds a StringParamInjector. On each request, inject reads the decoded form
 * values, re-encodes them when @Encoded is present, and returns what that extractor makes of them.
 */
package com.lorrodor.core.rs.spi;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.Encoded;
import javax.ws.rs.FormParam;

import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.util.FindAnnotation;

public class FormParamInjector implements ValueInjector {
	private StringParamInjector extractor;

	private String paramName;

	private boolean encode;

	private String defaultValue;

	public FormParamInjector(Class<?> type, Type genericType, AccessibleObject target, Annotation[] annotations,
			ResteasyProviderFactory factory) {
		FormParam param = FindAnnotation.findAnnotation(annotations, FormParam.class);
		if (param != null) {
			this.paramName = param.value();
		}

		init(type, genericType, target, annotations, factory);
	}

	public FormParamInjector(Class<?> type, Type genericType, AccessibleObject target, String paramName,
			Annotation[] annotations, ResteasyProviderFactory factory) {
		this.paramName = paramName;

		init(type, genericType, target, annotations, factory);
	}

	private void init(Class<?> type, Type genericType, AccessibleObject target, Annotation[] annotations,
			ResteasyProviderFactory factory) {
		DefaultValue defaultVal = FindAnnotation.findAnnotation(annotations, DefaultValue.class);
		// @Encoded may sit on the parameter annotations, on the target member or on the
		// parameter's class, and any one of these enables re-encoding.
		this.encode = ((FindAnnotation.findAnnotation(annotations, Encoded.class) != null)
				|| (target.isAnnotationPresent(Encoded.class)) || (type
						.isAnnotationPresent(Encoded.class)));

		if (defaultVal != null)
			this.defaultValue = defaultVal.value();
		else
			this.defaultValue = null;
		this.extractor = new StringParamInjector(type, genericType, this.paramName,
				FormParam.class, this.defaultValue, target, annotations,
				factory);
	}

	@Override
	public Object inject() {
		// A singleton has no request to read form data from, so only the request-taking inject is
		// supported.
		throw new RuntimeException("It is illegal to inject a @FormParam into a singleton");
	}

	@Override
	public Object inject(HttpRequest request, HttpResponse response) {
		List<String> list = (List) request.getDecodedFormParameters().get(this.paramName);

		if (list == null) {
			this.extractor.extractValues(null);
		} else if (this.encode) {
			// Values arrive already decoded, so @Encoded targets get them URL-encoded again with
			// UTF-8; for example, "a b&c" becomes "a+b%26c". Every Java platform must support
			// UTF-8, so the catch is not expected to run.
			List<String> encodedList = new ArrayList<String>();
			for (String s : list) {
				try {
					encodedList.add(URLEncoder.encode(s, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			list = encodedList;
		}

		return this.extractor.extractValues(list);
	}
}
