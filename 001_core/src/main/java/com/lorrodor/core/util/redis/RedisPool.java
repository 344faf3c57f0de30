package com.lorrodor.core.util.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The Redis commands the library uses, each on a connection borrowed from a Jedis pool.
 */
public class RedisPool {

	private final JedisPool pool;

	public RedisPool(JedisPool pool) {
		this.pool = pool;
	}

	/**
	 * Redis rejects a non-positive seconds value.
	 */
	public String setex(String key, int seconds, String value) {
		Jedis jedis = pool.getResource();
		try {
			return jedis.setex(key, seconds, value);
		} finally {
			// close hands a pooled connection back to the pool. It sits in finally, so a failed
			// command still returns its connection.
			jedis.close();
		}
	}

	public String get(String key) {
		Jedis jedis = pool.getResource();
		try {
			return jedis.get(key);
		} finally {
			jedis.close();
		}
	}

	public long del(String key) {
		Jedis jedis = pool.getResource();
		try {
			return jedis.del(key);
		} finally {
			jedis.close();
		}
	}
}
