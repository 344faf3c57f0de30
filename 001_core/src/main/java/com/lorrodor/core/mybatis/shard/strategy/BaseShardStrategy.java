package com.lorrodor.core.mybatis.shard.strategy;

import com.lorrodor.core.mybatis.shard.IShardParamter;

import java.math.BigInteger;

/**
 * Replaces $[table]$ with the table, the joiner and an index, where the index is the unsigned long
 * shard value modulo tableSize.
 */
public class BaseShardStrategy implements IShardStrategy {

	private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

	@Override
	public String getShardSQL(String sql, IShardParamter paramter, String tableName, int tableSize, String tableJoin) {

		// The shard value must be a String or a number holding a long. For example, "-1" read as
		// unsigned is 2^64-1, and mod 4 gives index 3.
		BigInteger index = convertUnsigned(Long.parseLong(String.valueOf(paramter.getShardValue()))).mod(BigInteger.valueOf(tableSize));

		// tableName goes into the regex unescaped, so regex characters in it change what is
		// matched.
		return sql.replaceAll("\\$\\[" + tableName + "\\]\\$", tableName + tableJoin + index);
	}

	private static BigInteger convertUnsigned(long l) {
		BigInteger b = BigInteger.valueOf(l);
		if (b.signum() < 0)
			b = b.add(TWO_64);
		return b;
	}
}
