/*
 * Loads Redis settings for one named instance from ZooKeeper. It builds a node path from the name
 * and passes it to ZookeeperLoadproperties.load, with null as the second argument.
 */
package com.lorrodor.core.util.redis.setting.impl;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.redis.setting.IRedisSettingLoad;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;

import java.util.Properties;

public class RedisZkSettingLoadimpl implements IRedisSettingLoad {
	private static final Log logger = LogFactory.getLog(RedisZkSettingLoadimpl.class);
	@Override
	public Properties load(String name) {
		logger.info("load redis setting from zookeeper name:{}", name);
		// For example, name "cache" reads from /lorrodor/redis/cache.
		String defpath = String.format("/lorrodor/redis/%s", name);
		// Whatever ZookeeperLoadproperties returns, including null, goes back to the caller
		// unchanged.
		Properties pro = ZookeeperLoadproperties.load(defpath, null);
		return pro;
	}

}
