/*
 * Builds a pooled DataSource from a JNDI Reference. It loads the pool factory class through the
 * thread's context class loader, gets a data source from that class's static getPoolDataSource
 * method, and then applies each reference address as a bean property through the matching
 * one-argument setter. String settings go through stringToPrimitive to reach the setter's numeric
 * or boolean type.
 */
package com.lorrodor.core.dao;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.sql.DataSource;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DataSourcePrivilegedAction implements PrivilegedAction<DataSource> {

	private static final Logger log = Logger
			.getLogger("com.lorrodor.core.dao.DataSourceFactory");

	private final Reference ref;

	public DataSourcePrivilegedAction(Reference ref) {
		this.ref = ref;
	}

	public DataSource run() {
		// Get the context ClassLoader
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}

		try {
			// Load the Pool DataSource class
			Class<?> clazz = Class
					.forName("oracle.ucp.jdbc.PoolDataSourceFactory", false,
							loader);

			// Get the getPoolDataSource method
			Method m = clazz.getMethod("getPoolDataSource");
			DataSource ds = (DataSource) m.invoke(null);
			log.log(Level.FINEST, "begin to create the Data Source:{0}", ds
					.getClass().getName());

			// Maps property names to setters, so setMaxPoolSize becomes maxPoolSize. The length
			// check skips a bare "set", and a later overload with the same name replaces an
			// earlier one.
			Map<String, Method> props = new HashMap<String, Method>();
			for (Method method : ds.getClass().getMethods()) {
				String nm = method.getName();
				if (nm.startsWith("set") && nm.length() >= 4) {
					Class<?>[] cls = method.getParameterTypes();
					if (cls != null && cls.length == 1) {
						nm = Introspector.decapitalize(nm.substring(3));
						props.put(nm, method);
					}
				}
			}

			Enumeration<RefAddr> it = ref.getAll();
			while (it.hasMoreElements()) {
				RefAddr addr = it.nextElement();
				String nm = addr.getType();
				Object value = addr.getContent();
				// Removing the setter applies each property at most once. A repeated address type
				// then finds nothing and is skipped, as is any type with no setter.
				Method method = props.remove(nm);
				if (method != null) {
					Class<?> paramType = method.getParameterTypes()[0];
					if (String.class != paramType) {
						value = stringToPrimitive(paramType, (String) value);
					}
					method.invoke(ds, value);
				}
			}

			log.log(Level.FINEST, "Data Source is created successfully:{0}",
					ds.getClass().getName());

			return ds;
		} catch (Exception e) {
			// Any failure in reflection, conversion or a setter surfaces as one unchecked
			// IllegalStateException that carries the cause.
			throw new IllegalStateException(e);
		}
	}

	// A null boolean becomes false, and any text other than "true" in any letter case also becomes
	// false. A null number parses as "0", bad text throws NumberFormatException, and an unlisted
	// type yields null.
	private Object stringToPrimitive(Class<?> type, String value) {
		if (type == boolean.class || type == Boolean.class) {
			if (value == null) {
				return Boolean.FALSE;
			} else {
				return Boolean.valueOf(value);
			}
		}

		if (value == null) {
			value = "0";
		}

		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(value);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(value);
		} else {
			return null;
		}
	}
}
