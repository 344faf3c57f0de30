/*
 * A HashMap of named parameters plus a shard key and shard value kept in separate fields. The
 * shard pair is not put into the map, so it does not take part in HashMap's equals and hashCode.
 */
package com.lorrodor.core.mybatis.shard;

import java.util.HashMap;
import java.util.Map;

public class ShardParamter extends HashMap<String, Object> implements IShardParamter {

	private static final long serialVersionUID = -8072536956147429891L;

	private String shardKey;

	private Object shardValue;

	public ShardParamter() {
		
	}
	
	public ShardParamter(String key,String value){
		this.setShardKeyValue(key, value);
	}
	
	/**
	 * The shard pair is set first; mapObj's entries are then copied in, and the pair stays apart
	 * from them.
	 */
	public ShardParamter(String key,Object value,Map<String, Object> mapObj){
		this.setShardKeyValue(key, value);
		super.putAll(mapObj);
	}

	@Override
	public void setValue(String key, Object value) {
		super.put(key, value);
	}

	@Override
	public Object get(String key) {
		return super.get(key);
	}

	@Override
	public String getShardKey() {
		return shardKey;
	}

	@Override
	public Object getShardValue() {
		return shardValue;
	}

	@Override
	public void setShardKeyValue(String key, Object value) {
		this.shardKey = key;
		this.shardValue = value;
	}

}
