/*
 * Loads the settings of a named RPC client as string keys and values.
 */
package com.lorrodor.core.util.rpc.setting.client;

import java.util.Map;

public interface IRpcClientSettingLoad{
	
	Map<String,String> load(String name);
}
