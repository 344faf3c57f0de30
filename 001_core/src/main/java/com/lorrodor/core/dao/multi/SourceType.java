/*
 * Lookup keys that setMaster and setSlave write for master and slave routing.
 */
package com.lorrodor.core.dao.multi;

public class SourceType {
	/**
	 * 定义数据源的 key
	 */
	public static final String MASTER = "master";

	public static final String SLAVE = "slave";
}
