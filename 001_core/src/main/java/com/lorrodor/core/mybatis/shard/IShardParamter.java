/*
 * Carries a shard key and value alongside named query parameter values.
 */
package com.lorrodor.core.mybatis.shard;

public interface IShardParamter {

	String getShardKey();
	
	Object getShardValue();
	
	void setShardKeyValue(String key,Object value);
	
	Object get(String key);
	
	void setValue(String key,Object value);

}
