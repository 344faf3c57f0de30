/*
 * Per-thread holder of the chosen data source key, together with a flag that marks the key as set
 * by annotation.
 */
package com.lorrodor.core.dao.multi;

public class ReplicationDataSourceHolder {
	public static final ThreadLocal<String> tl = new ThreadLocal<String>();
	
	public static final ThreadLocal<Boolean> annotation = new ThreadLocal<Boolean>();
	
	public static String getDataSourceName() {
		return tl.get();
	}

	// 注解使用
	public static void putDataSourceName(String dataSourceName) {
		tl.set(dataSourceName);
	}

	public static void setMaster() {
		tl.set(SourceType.MASTER);
	}

	public static void setSlave() {
		tl.set(SourceType.SLAVE);
	}
	
	public static void setAnnotation() {
		annotation.set(true);
	}
	
	public static boolean getAnnotation() {
		Boolean bool = annotation.get();
		// An unset flag reads as false.
		return bool == null ? false : bool;
	}
	
	/**
	 * Removes both values, so the thread falls back to the default source and a later statement
	 * can be routed again.
	 */
	public static void clear() {
		annotation.remove();
		tl.remove();
	}
}
