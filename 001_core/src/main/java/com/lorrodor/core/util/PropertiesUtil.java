/*
 * Loads properties from the classpath through the context class loader, and names the resource
 * that holds a Mongo pool's settings.
 */
package com.lorrodor.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads properties files from the classpath.
 */
public class PropertiesUtil {

	public static Properties getProperties(String resource) throws IOException {
		InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		// A missing resource is an error, not an empty result.
		if (input == null) {
			throw new IOException("no resource " + resource);
		}
		try {
			Properties props = new Properties();
			// Properties.load reads the stream as ISO 8859-1.
			props.load(input);
			return props;
		} finally {
			input.close();
		}
	}

	/**
	 * The resource holding one Mongo pool's settings.
	 */
	public static String getMongoConfig(String name) {
		// For example, "orders" gives "properties/orders_config-mongo.properties".
		return "properties/" + name + "_config-mongo.properties";
	}
}
