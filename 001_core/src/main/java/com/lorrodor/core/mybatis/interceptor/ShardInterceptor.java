/*
 * A MyBatis plugin on StatementHandler.prepare that rewrites SQL for sharded tables. setProperties
 * builds the IShardConvert from the plugin properties, and it must run before any statement is
 * intercepted, since shardConvert starts null. On each prepare, intercept rewrites only when the
 * parameter object is a ShardParamter. Other IShardParamter implementations pass through
 * unchanged. The converted text is written into the BoundSql, and prepare then proceeds with it.
 */
package com.lorrodor.core.mybatis.interceptor;

import com.lorrodor.core.dao.multi.ReflectHelper;
import com.lorrodor.core.mybatis.shard.DefaultShardConvert;
import com.lorrodor.core.mybatis.shard.IShardConvert;
import com.lorrodor.core.mybatis.shard.IShardParamter;
import com.lorrodor.core.mybatis.shard.ShardParamter;

import java.sql.Connection;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;

@Intercepts({ 
	@Signature(method = "prepare", type = StatementHandler.class, args = { Connection.class, Integer.class }) 
})
public class ShardInterceptor implements Interceptor {


	private static final String CONVERTFACTORY = "convertFactory";
	private static final String STRATEGYCONFIG = "strategyConfig";
	private static final String TABLEJOIN = "tableJoin";

	// Shared by every intercepted statement; set only in setProperties.
	IShardConvert shardConvert = null;
	
	@Override
	public Object intercept(Invocation invocation) throws Throwable {			
		StatementHandler statHandler = (StatementHandler) invocation.getTarget();
		Object paramter = statHandler.getParameterHandler().getParameterObject();
		if (paramter instanceof ShardParamter) {
			String originalSql = statHandler.getBoundSql().getSql();
			String afterConvertSql = shardConvert.convert(originalSql, (IShardParamter) paramter);
			// Writing back only on change skips the reflective write for statements without a
			// shard placeholder.
			if (!originalSql.equals(afterConvertSql)) {
				ReflectHelper.setFiledValue(statHandler.getBoundSql(), "sql", afterConvertSql);
			}
		}

		return invocation.proceed();
	}

	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {		
		String convertClass = properties.getProperty(CONVERTFACTORY);
		try {
			// An absent convertFactory property makes Class.forName throw too, so both cases fall
			// back to DefaultShardConvert.
			shardConvert = (IShardConvert) Class.forName(convertClass).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			shardConvert = new DefaultShardConvert();
		}
		// Defaults are the classpath file strategyConfig.properties and the joiner "_".
		shardConvert.setStrategyConfig(properties.getProperty(STRATEGYCONFIG,"strategyConfig.properties"));
		shardConvert.setTableJoin(properties.getProperty(TABLEJOIN, "_"));
	}



}
