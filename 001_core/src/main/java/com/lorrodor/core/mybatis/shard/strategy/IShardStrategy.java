/*
 * Produces the sharded SQL for a table key, table count and joiner.
 */
package com.lorrodor.core.mybatis.shard.strategy;

import com.lorrodor.core.mybatis.shard.IShardParamter;

public interface IShardStrategy {
	
	String getShardSQL(String sql,IShardParamter paramter,String tableName,int tableSize,String tableJoin);

}
