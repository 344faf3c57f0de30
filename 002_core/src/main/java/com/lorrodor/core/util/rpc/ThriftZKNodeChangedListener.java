/*
 * Caches registered Thrift servers' settings, parsed from the JSON stored in each ZooKeeper node
 * and keyed by path. add and update both overwrite the entry, delete removes it, and getFirstData
 * picks a server from the cached values. Every method is synchronized on the listener, so change
 * callbacks and lookups see one consistent map.
 */
package com.lorrodor.core.util.rpc;

import com.alibaba.fastjson.JSON;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.rpc.pojo.ZkSettingProp;
import com.lorrodor.core.zookeeper.listener.base.NodeChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 节点变化监听
 */
public class ThriftZKNodeChangedListener implements NodeChangedListener{
	
	Log logger = LogFactory.getLog(ThriftZKNodeChangedListener.class);
					
	// 路径 : property
	private Map<String, ZkSettingProp> map = new HashMap<String , ZkSettingProp>();
	
	/**
	 * 增加新节点
	 */
	@Override
	synchronized public void add(String path, String data) {
		// Data that fails to parse is logged and leaves any earlier entry for the path unchanged.
		try {
			// 解析json
			ZkSettingProp prop = JSON.parseObject(data, ZkSettingProp.class);
			logger.debug("path:{} data:{}", path, data);
			map.put(path, prop);
		} catch (Exception e) {
			logger.error("parse error thrift zookeeper path:" + path, e);
		}
	}

	@Override
	synchronized public void update(String path, String data) {
		try {
			// 解析json
			ZkSettingProp prop = JSON.parseObject(data, ZkSettingProp.class);
			logger.debug("path:{} data:{}", path, data);
			map.put(path, prop);
		} catch (Exception e) {
			logger.error("parse error thrift zookeeper path:" + path, e);
		}
	}

	@Override
	synchronized public void delete(String path, String data) {
		logger.debug("path:{} data:{}", path, data);
		map.remove(path);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	synchronized public void initData(Map map) {
		
		// Seeding happens only into an empty cache, so entries already added by change events are
		// not replaced; a value that fails to parse is skipped and the rest still load.
		if (this.map.size() == 0) {
			for (Object data : map.keySet()) {
				try {
					this.map.put((String) data, JSON.parseObject((String)map.get(data), ZkSettingProp.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取一个可用的节点
	 */
	@Override
	synchronized public ZkSettingProp getFirstData() {
		ZkSettingProp zkSettingProp = null;
		// HashMap order decides the starting pick; an unused pick gives way to any used node, and a
		// used pick to a used node with higher weight.
		for (ZkSettingProp prop : map.values()) {
			// 先取第一个节点
			if (zkSettingProp == null) {
				zkSettingProp = prop;
				continue;
			}
			// 权重更大且在使用的节点替换当前节点
			if (prop.isUsed() && (!zkSettingProp.isUsed() || prop.getWeight() > zkSettingProp.getWeight())) {
				zkSettingProp = prop;
			}
		}
		// 没有节点时为 null
		return zkSettingProp;
	}

}
