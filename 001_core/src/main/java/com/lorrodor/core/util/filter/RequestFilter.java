/*
 * Throttles repeated requests by key. A key seen again less than interval ms after its last
 * accepted time counts as too frequent. Otherwise its time is refreshed and the request passes.
 */
package com.lorrodor.core.util.filter;

import com.lorrodor.core.util.Log4jUtil;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 【请求频率过滤器】</br>
 */
@Deprecated
public class RequestFilter {
	
	private static Logger log = Log4jUtil.getLogger("simtrade");
    
	/**
	 * Plain static HashMap shared by every caller, read and written only in the synchronized
	 * methods.
	 */
	private static HashMap<String,Long> requestMap = new HashMap<String,Long>();
	
	/** 自上次请求至当前最小毫秒数 */
	private static int interval = 2000;

	/**
	 * 判断该同一ID,请求params是否太过频繁</br>
	 * @param userID UserID
	 * @param ts params
	 * @return boolean true-太频繁 false-不频繁
	 */
	public static synchronized boolean isContainsKey(String userID,String ts){
		// Example: user "u1" with params "buy" is tracked under the key "u1_buy".
		String key = userID+"_"+ts;
		if(requestMap.containsKey(key)){
			long lastTime = requestMap.get(key);
			Date now = new Date();
			log.debug("[(now.getTime()-lastTime)]:"+(now.getTime()-lastTime));
			log.debug("[(now.getTime()-lastTime)<"+interval+"]:"+(now.getTime()-lastTime<interval));
			// Example: last accepted at 10000 and now 11500 gives a gap of 1500, under 2000, so
			// the result is true. The stored time is not updated, so rejected calls do not extend
			// the window.
			if(now.getTime()-lastTime<interval){
				return true;
			}else{
				requestMap.put(key, now.getTime());
				return false;
			}
		}else{
			Date d = new Date();
			requestMap.put(key, d.getTime());
			// Clearing only happens when a new key is added. Once the map reaches 20000 entries it
			// is emptied, including the key just added.
			clearRequestMap();
			return false;
		}
	}
	
	
	/**
	 * Same check as the two-argument form, but the caller supplies the full key.
	 */
	public static synchronized boolean isContainsKey(String key){
		if(requestMap.containsKey(key)){
			long lastTime = requestMap.get(key);
			Date now = new Date();
			log.debug("[(now.getTime()-lastTime)]:"+(now.getTime()-lastTime));
			log.debug("[(now.getTime()-lastTime)<"+interval+"]:"+(now.getTime()-lastTime<interval));
			if(now.getTime()-lastTime<interval){
				return true;
			}else{
				requestMap.put(key, now.getTime());
				return false;
			}
		}else{
			Date d = new Date();
			requestMap.put(key, d.getTime());
			clearRequestMap();
			return false;
		}
	}
	
	private static void clearRequestMap(){
		if(requestMap.size()>=20000){
			requestMap.clear();
		}
	}
	
	/**
	 * The two calls are one second apart, under the 2000 ms interval, so the second one returns
	 * true.
	 */
	public static void main(String[] arg){
		isContainsKey("1");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isContainsKey("1");
	}
	
	
}
