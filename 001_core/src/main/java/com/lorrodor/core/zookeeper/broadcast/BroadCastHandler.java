/*
 * Marks a method for ZKBroadCastHelper, which finds it at runtime by reflection and maps it by
 * type.
 */
package com.lorrodor.core.zookeeper.broadcast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标记处理类的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BroadCastHandler {
 
	/**
	 * Map key: a later method scanned with the same type replaces the earlier one.
	 */
	int type() default 0;
	/**
	 * 非必要参数,描述用
	 * */
	String param() default "";
}
