/*
 * Runtime-visible type annotation, inherited by subclasses, that carries a required data source
 * name and an optional dbName that defaults to empty.
 */
package com.lorrodor.core.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface DataStore {
	/**
	 * 数据源名称
	 * @return 数据源名称
	 */
	String value();
	String dbName() default "";
}
