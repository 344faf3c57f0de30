/*
 * Batch consumer contract: start takes a batch, handle takes one object, getName gives a log
 * label.
 */
package com.lorrodor.core.observer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface ObServer {
	
	String getName();
	void start(final JSONArray array);	
	void handle(JSONObject jsonObject) throws Exception;
}
