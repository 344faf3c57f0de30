/*
 * Reads a named RPC client's settings from ZooKeeper through ZookeeperLoadproperties, including
 * any project overlay, as a string map.
 */
package com.lorrodor.core.util.rpc.setting.client.impl;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.rpc.setting.client.IRpcClientSettingLoad;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RpcClientZkSettingLoadImpl implements IRpcClientSettingLoad{
	
	private static final Log logger = LogFactory.getLog(RpcClientZkSettingLoadImpl.class);
	
	@Override
	public Map<String,String> load(String name) {
		logger.info("load rpc_client setting from zookeeper name:{}",name);
		// For name "order" the node is /lorrodor/rpc/client/order.
		String defpath = String.format("/lorrodor/rpc/client/%s", name);
		Properties prop = ZookeeperLoadproperties.load(defpath, null);
		// Properties parsed from text hold only strings, so the raw cast lets them be copied into
		// a HashMap.
		Map<String,String> map = new HashMap<String, String>((Map) prop);
		return map;
	}

}
