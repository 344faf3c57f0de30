/*
 * Turns a shard parameter into SQL through a StrategyContext loaded by setStrategyConfig, which
 * must run before convert. Each call of setStrategyConfig parses into the same context, so a later
 * file overrides keys it repeats.
 */
package com.lorrodor.core.mybatis.shard;

import com.lorrodor.core.mybatis.shard.strategy.StrategyContext;

public class DefaultShardConvert implements IShardConvert {

	StrategyContext context;
	String tableJoin = "_";


	@Override
	public String convert(String sql, IShardParamter paramter) {

		StrategyContext.StrategyItem item = context.getStrategyItem(paramter.getShardKey());
		// The item's key doubles as the table name. For example, with the default strategy, key
		// t_user, size 4, joiner "_" and shard value 10, $[t_user]$ becomes t_user_2.
		return item.getShardStrategy().getShardSQL(sql, paramter, item.getShardKey(), item.getTableSize(), tableJoin);

	}

	@Override
	public void setStrategyConfig(String file) {
		if (context == null) {
			context = new StrategyContext();
		}
		context.parseConfig(file);
	}

	@Override
	public void setTableJoin(String join) {
		tableJoin = join;
	}


}
