/*
 * MyBatis interceptor on StatementHandler.prepare that picks master or slave for each statement by
 * its SQL command type. It writes the choice into ReplicationDataSourceHolder, where
 * MultiRouteDataSource reads it as its lookup key, and clears it after prepare returns.
 */
package com.lorrodor.core.dao.multi;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Properties;

import org.apache.ibatis.executor.statement.RoutingStatementHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 *  自动判断sql类型使用对应的主从
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class MuDsRoutePlugin implements Interceptor {

	public Object intercept(Invocation invocation) throws Throwable {
		// Inside Spring transaction synchronization, or when a @DataSource annotation has already
		// fixed the source, the statement runs without rerouting.
		if (TransactionSynchronizationManager.isSynchronizationActive()  || ReplicationDataSourceHolder.getAnnotation()) {
			return invocation.proceed();
		}
		
		StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
		// When plugins are stacked, the target is itself a JDK proxy made by Plugin.wrap. The real
		// handler is read from the proxy's handler field "h" and then from that handler's
		// "target".
		if (statementHandler instanceof Proxy) {
			Object obj = ReflectHelper.getFieldValue(statementHandler, "h");//这里通过反射获取当前target的具体对象，否则死活进行强转会出现cannot be cast错误
			statementHandler = (StatementHandler) ReflectHelper.getFieldValue(obj, "target");
		}

		MappedStatement mappedStatement = null;
		
		// RoutingStatementHandler keeps the MappedStatement on its delegate, while the other
		// handlers hold it directly.
		if(statementHandler instanceof RoutingStatementHandler) {
			StatementHandler delegate = (StatementHandler) ReflectHelper.getFieldValue(statementHandler, "delegate");
			mappedStatement = (MappedStatement) ReflectHelper.getFieldValue(delegate, "mappedStatement");
		} else {
			mappedStatement = (MappedStatement) ReflectHelper.getFieldValue(statementHandler, "mappedStatement");
		}

		// Only SELECT goes to the slave. Every other command type, including UNKNOWN and FLUSH,
		// goes to the master.
		if (SqlCommandType.SELECT.equals(mappedStatement.getSqlCommandType())) {
			ReplicationDataSourceHolder.setSlave();
		} else {
			// 只要有insert, update, delete就使用主库
			ReplicationDataSourceHolder.setMaster();
		}
		
		// The choice lasts for this one prepare call, failed or not, so a later statement is routed
		// afresh.
		try {
			return invocation.proceed();
		} finally {
			ReplicationDataSourceHolder.clear();
		}
	}

	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {
	}
}
