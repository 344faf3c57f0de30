/*
 * Issues one-time random tokens kept in Redis per module and user. getToken stores a fresh token
 * with an expiry. isValidToken accepts only a matching stored token, then deletes it so it cannot
 * pass again.
 */
package com.lorrodor.core.util.web;

import com.lorrodor.core.util.RedisUtil;
import com.lorrodor.core.util.redis.RedisPool;

import java.security.SecureRandom;

public class RequestUtil {
	
	private static final String REDIS_KEY_TOKEN = "token:{moduleName}:{uid}";
	private static final int TOKEN_DEFALT_EXPIRED_SECONDS = 600;
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
	
	/**
	 * 获取并写入redis
	 * @param redisName
	 * @param moduleName
	 * @param uid
	 * @param expireSeconds
	 * @return
	 */
	public static String getToken(String redisName,String moduleName,int uid,int expireSeconds){
		// Masking with Long.MAX_VALUE clears the sign bit, so the token is a non-negative decimal
		// string.
		String token = String.valueOf(TOKEN_RANDOM.nextLong() & Long.MAX_VALUE);
		RedisPool redisPool = RedisUtil.getRedisPool(redisName);
		String key = getKey(moduleName, uid);
		// An expiry of 0 falls back to 600 seconds; any other value is passed as given.
		int expire = (expireSeconds==0)?TOKEN_DEFALT_EXPIRED_SECONDS:expireSeconds;
		redisPool.setex(key, expire, token);
		return token;
	}

	private static String getKey(String moduleName, int uid) {
		// For module "pay" and uid 42 the key is token:pay:42.
		String key = REDIS_KEY_TOKEN.replace("{moduleName}", moduleName).replace("{uid}", String.valueOf(uid));
		return key;
	}
	
	/**
	 * 是否合法token 并删除
	 * @param redisName
	 * @param moduleName
	 * @param uid
	 * @param token
	 * @return
	 */
	public static boolean isValidToken(String redisName,String moduleName,int uid,String token){
		RedisPool redisPool = RedisUtil.getRedisPool(redisName);
		String key = getKey(moduleName, uid);
		String val = redisPool.get(key);
		if(val == null){
			return false;
		}
		if(!val.equals(token)){
			return false;
		}
		long count = redisPool.del(key);
		return count > 0;
	}
	
	
}
