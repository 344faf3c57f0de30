/*
 * Supplies a map from string keys to RPC client classes.
 */
package com.lorrodor.core.util.rpc.multipex;

import java.util.Map;

/**
 * 
 * 多线程复用
 * 加载RPCClient
 */
public interface IClientLoad {
	
	Map<String, Class<?>> loadClient();
	
}
