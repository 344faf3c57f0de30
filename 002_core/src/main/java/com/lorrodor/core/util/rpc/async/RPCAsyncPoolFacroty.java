/*
 * Creates, validates, activates and closes async Thrift connections for a commons-pool object
 * pool, all from one RPCPoolConfig. makeObject opens the transport and builds the client class
 * named in the config by reflection. Activate gives each borrowed connection a fresh callback and
 * passivate drops it, so each borrow starts with an empty result queue.
 */
package com.lorrodor.core.util.rpc.async;

import com.lorrodor.core.util.RPCPoolConfig;
import com.lorrodor.core.util.RPCTransport;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.thrift.transport.TTransport;

public class RPCAsyncPoolFacroty<Client> extends
		BasePoolableObjectFactory<RPCAsyncConnection<Client>> {

	private final RPCPoolConfig config;

	RPCPoolConfig getConfig() {
		return config;
	}

	/**
	 * 构造，设置config信息
	 */
	public RPCAsyncPoolFacroty(RPCPoolConfig config) {
		this.config = config;
	}

	/**
	 * 创建连接
	 */
	@Override
	public RPCAsyncConnection<Client> makeObject() throws Exception {
		String trans = config.getTransport();
		// A missing transport name falls back to DEFAULT; otherwise the name is upper-cased before
		// valueOf, which throws IllegalArgumentException for a name with no matching constant.
		RPCTransport transport = 
				trans == null?RPCTransport.DEFAULT:RPCTransport.valueOf( trans.toUpperCase());
		TTransport tTransport = transport.get(config.getIp(),config.getPort());
		Class<?> clazz = Class.forName(config.getClassName());
		return new ThriftAsyncClientConnection<Client>(clazz, tTransport,config.getMaxWait());
	}

	/**
	 * 验证连接
	 */
	@Override
	public boolean validateObject(RPCAsyncConnection<Client> conn) {
		// A connection marked non-idle after a failed or timed-out call fails this check, so the
		// pool drops it when it validates.
		return conn.isIdle();
	}

	/**
	 * 销毁连接
	 */
	@Override
	public void destroyObject(RPCAsyncConnection<Client> conn) throws Exception {
		try {
			if (conn != null) {
				conn.passivate();
				conn.close();
				conn = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.destroyObject(conn);
	}

	/**
	 * 激活连接
	 */
	@Override
	public void activateObject(RPCAsyncConnection<Client> conn) throws Exception {
		super.activateObject(conn);
		conn.activate();
	}

	/**
	 * 回收连接
	 */
	@Override
	public void passivateObject(RPCAsyncConnection<Client> conn) throws Exception {
		super.passivateObject(conn);
		conn.passivate();
	}

}
