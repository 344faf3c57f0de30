/*
 * Rewrites SQL for a shard parameter, once configured by the setters.
 */
package com.lorrodor.core.mybatis.shard;

public interface IShardConvert {
	
	void setStrategyConfig(String file);
	
	void setTableJoin(String join);
	
	String convert(String sql,IShardParamter paramter);

}
