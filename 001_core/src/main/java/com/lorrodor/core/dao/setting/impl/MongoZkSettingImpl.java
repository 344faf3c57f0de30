/*
 * Loads MongoDB properties from the ZooKeeper node /lorrodor/mongo/<name>, for example
 * "/lorrodor/mongo/log" for name "log". It passes no base set and registers no change listener.
 */
package com.lorrodor.core.dao.setting.impl;

import com.lorrodor.core.dao.setting.IMongoSetting;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;

import java.util.Properties;

public class MongoZkSettingImpl implements IMongoSetting {
	private Log logger = LogFactory.getLog(MongoZkSettingImpl.class);
	
	@Override
	public Properties load(String name) {
		logger.info("load mongo setting from zookeeper name:{}", name);
		String defPath = String.format("/lorrodor/mongo/%s", name);
		return ZookeeperLoadproperties.load(defPath, null);
	}

}
