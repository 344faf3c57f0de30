/*
 * Marks a method to run against a named data source, and the value is used as the routing lookup
 * key.
 */
package com.lorrodor.core.dao.multi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *	标记当前提供的datasource
 *	value 取刷datasources map里的key
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataSource {
	String value();
}
