/*
 * Supplies client classes keyed by name, for sync and async clients.
 */
package com.lorrodor.core.util.rpc.multipex;

import java.util.Map;

public interface IClientLoad {
	/**
	 * 加载同步client
	 */
	public Map<String,Class<?>> loadClient();
	
	/**
	 * 加载异步client
	 */
	public Map<String,Class<?>> loadAsyncClient();
	
}
