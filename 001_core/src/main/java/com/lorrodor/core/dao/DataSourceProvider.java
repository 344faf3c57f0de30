package com.lorrodor.core.dao;

import java.security.AccessController;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * Builds a connection pool from its properties, each applied through the pool's setter of that
 * name.
 */
public class DataSourceProvider {

	public static DataSource getDataSource(String poolName, Properties props) {
		Reference ref = new Reference(DataSource.class.getName());
		// The pool name goes in before the properties. Each property becomes one address of the
		// reference, keyed by its own name.
		ref.add(new StringRefAddr("connectionPoolName", poolName));
		for (String name : props.stringPropertyNames()) {
			ref.add(new StringRefAddr(name, props.getProperty(name)));
		}
		// The pool is built with this class's own permissions, not those of the callers on the
		// stack.
		return AccessController.doPrivileged(new DataSourcePrivilegedAction(ref));
	}
}
