/*
 * Issues and checks single-use tokens in a named Redis pool, one per module name and user id, to
 * block duplicate submissions. Each token is the current time in milliseconds as text and expires
 * after the given seconds, or after ten minutes when 0 is passed.
 */
package com.lorrodor.core.util.web;

import com.lorrodor.core.util.RedisUtil;
import com.lorrodor.core.util.redis.RedisPool;

public class RequestUtil {
	
	private static final String REDIS_KEY_TOKEN = "token:{moduleName}:{uid}";
	
	/**防止重复提交 默认过期时间10分钟*/
	private static final int TOKEN_DEFALT_EXPIRED_SECONDS = 10 * 60;
	
	/**
	 * 获取token
	 */
	public static String getToken(String redisName,String moduleName,int uid,int expireSeconds){
		// Always replaces any earlier token for the key, so only the newest one issued validates.
		String token = String.valueOf(System.currentTimeMillis());
		RedisPool redisPool = RedisUtil.getRedisPool(redisName);
		String key = getKey(moduleName,uid);
		expireSeconds = expireSeconds==0? TOKEN_DEFALT_EXPIRED_SECONDS : expireSeconds;
		redisPool.setex(key, expireSeconds, token);
		return token;
	}
	
	public static String getTokenByExist(String redisName,String moduleName,int uid,int expireSeconds){
		String key = getKey(moduleName,uid);
		
		RedisPool redisPool = RedisUtil.getRedisPool(redisName);
		String token = redisPool.get(key);
		// An existing live token is returned unchanged, and its expiry is not reset.
		if(token == null){
			token = String.valueOf(System.currentTimeMillis());
			expireSeconds = expireSeconds==0? TOKEN_DEFALT_EXPIRED_SECONDS : expireSeconds;
			redisPool.setex(key, expireSeconds, token);
		}
		return token;
	}
	
	private static String getKey(String moduleName,int uid){
		// Module "order" with uid 42 gives the key "token:order:42".
		String key = REDIS_KEY_TOKEN.replace("{moduleName}", moduleName).replace("{uid}", String.valueOf(uid));
		return key;
	}
	
	/**
	 * 校验token是否有效
	 * @param redisName
	 * @param moduleName
	 * @param uid
	 * @param token
	 * @return
	 */
	public static boolean isValidToken(String redisName,String moduleName,int uid,String token){
		
		RedisPool redisPool = RedisUtil.getRedisPool(redisName);
		
		String key = getKey(moduleName,uid);
		
		String val = redisPool.get(key);
		if(val == null){
			return false;
		}
		
		if(!val.equals(token)){
			return false;
		}
		
		// A match deletes the key, which makes the token single-use. The result is true only if
		// the delete reports a removed key, so a second check with the same token fails.
		long count = redisPool.del(key);
		
		return count > 0;
	}
}
