/*
 * Builds a pool per name on first request, loading its settings from zookeeper or from a file as
 * LogSettingFactory.useZookeeper decides. The pool is then cached in a map guarded by the class
 * lock. Later calls return the same pool, so changes to the settings are not picked up.
 */
package com.lorrodor.core.util;

import com.lorrodor.core.logging.setting.LogSettingFactory;
import com.lorrodor.core.util.redis.RedisPool;
import com.lorrodor.core.util.redis.setting.impl.RedisFileSettingLoadImpl;
import com.lorrodor.core.util.redis.setting.impl.RedisZkSettingLoadimpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * One RedisPool per name, configured by the keys host and port.
 */
public class RedisUtil {

	private static final Map<String, RedisPool> pools = new HashMap<String, RedisPool>();

	public static synchronized RedisPool getRedisPool(String name) {
		RedisPool pool = pools.get(name);
		if (pool == null) {
			// The loader's result is used directly, so it must not be null.
			Properties props = LogSettingFactory.useZookeeper() ? new RedisZkSettingLoadimpl().load(name)
					: new RedisFileSettingLoadImpl().load(name);
			// Uses JedisPool's default configuration; Protocol.DEFAULT_PORT is Redis's standard
			// port.
			pool = new RedisPool(new JedisPool(new JedisPoolConfig(), props.getProperty("host"),
					ParamUtil.CheckParam(props.getProperty("port"), Protocol.DEFAULT_PORT)));
			pools.put(name, pool);
		}
		return pool;
	}
}
