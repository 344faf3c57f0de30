/*
 * Lets text/plain request bodies be read as XML. For any class marked @XmlRootElement, it looks up
 * the reader registered for application/xml through the injected Providers and hands it the
 * stream. The body is therefore parsed as XML regardless of its plain-text content type.
 */
package com.lorrodor.core.rs.spi;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;
import javax.xml.bind.annotation.XmlRootElement;

@Provider
@Consumes({ MediaType.TEXT_PLAIN })
public class TextPlainAsXmlMessageReader<T> implements MessageBodyReader<T> {

	@Context
	private Providers providers;

	@Override
	public boolean isReadable(Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType) {
		return clazz.isAnnotationPresent(XmlRootElement.class);
	}

	@Override
	public T readFrom(Class<T> clazz, Type type, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> headers, InputStream in) throws IOException, WebApplicationException {
		MessageBodyReader<T> reader =
			providers.getMessageBodyReader(clazz, type, annotations, MediaType.APPLICATION_XML_TYPE);
		// When no XML reader is available, the entity is null rather than an error.
		if (reader == null) {
			return null;
		}
		return reader.readFrom(clazz, type, annotations,
			MediaType.APPLICATION_XML_TYPE, headers, in);
	}

}
