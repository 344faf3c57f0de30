/*
 * Writes responses whose entity carries @Base64Param as XmlBase64-encoded text. aroundWriteTo
 * scans the annotations for that marker, replaces the String entity with its encoded form, and
 * then calls proceed so the rest of the writer chain runs.
 */
package com.lorrodor.core.rs;

import com.lorrodor.core.util.XmlBase64;

import java.io.IOException;
import java.lang.annotation.Annotation;

import javax.annotation.Priority;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

/**
 * 给所有标记@Base64Param的输出内容进行base64编码
 */
@Provider
@Priority(4000)
public class Base64EncodingInterceptor implements WriterInterceptor {

	@Override
	public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {

		Annotation[] annotations = context.getAnnotations();
		if (annotations == null || annotations.length == 0) {
			context.proceed();
			return;
		}

		boolean needEncoded = false;
		for (Annotation ann : annotations) {
			if (ann.annotationType() == Base64Param.class) {
				needEncoded = true;
				break;
			}
		}

		if (needEncoded) {
			String content = (String) context.getEntity();
			// The encoded body has a different length from the original, so a precomputed
			// Content-Length would no longer match.
			context.getHeaders().remove(HttpHeaders.CONTENT_LENGTH);
			context.setEntity(XmlBase64.encode(content));
		}

		context.proceed();
	}
}
