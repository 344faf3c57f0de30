/*
 * Pool factory for multiplexed async connections, where each pooled object shares one nonblocking
 * transport among all client classes from the map, each tagged with its service name. Validation
 * reads only the idle flag, which AsyncMultiplexBaseClient clears after a failure or timeout.
 * Activate and passivate renew and drop the per-borrow callback.
 */
package com.lorrodor.core.util.rpc.multipex.async;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.RPCPoolConfig;
import com.lorrodor.core.util.RPCProtocol;
import com.lorrodor.core.util.RPCTransport;

import java.util.Map;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.thrift.transport.TTransport;

public class RPCAsyncMultiplexPoolFacroty
		extends
		BasePoolableObjectFactory<RPCAsyncMultiplexConnection> {

	Log logger = LogFactory.getLog(RPCAsyncMultiplexPoolFacroty.class);
	
	private final RPCPoolConfig config;
	/**
	 * Maps a service name to a generated async client class; each entry becomes one client on
	 * every connection made.
	 */
	private final Map<String,Class<?>> map;
	
	RPCPoolConfig getConfig() {
		return config;
	}
	
	/**
	 * 构造
	 */
	public RPCAsyncMultiplexPoolFacroty(RPCPoolConfig config,Map<String,Class<?>> map) {
		this.config = config;
		this.map = map;
	}

	@Override
	public RPCAsyncMultiplexConnection makeObject() throws Exception {
		String prot = config.getProtocol();
		// The transport is the nonblocking kind whatever the config says, because the async client
		// constructors take a nonblocking transport.
		RPCTransport transport = 
				RPCTransport.valueOf("NONBLOCKING");
		TTransport tTransport = transport.get(config.getIp(),config.getPort());

		// Without a setting the clients speak compact, as the server does by default.
		RPCProtocol protocol = 
				prot == null?RPCProtocol.COMPACT:RPCProtocol.valueOf(prot.toUpperCase());

		return new ThriftAsyncMultiplexClientConnection(map, tTransport,config.getHeartbeatService(),config.getMaxWait(),protocol);
	}

	/**
	 * 验证连接
	 */
	@Override
	public boolean validateObject(RPCAsyncMultiplexConnection conn) {
		// Returning false makes the pool destroy the connection through destroyObject when it
		// validates.
		return conn.isIdle();
	}

	/**
	 * 销毁连接
	 */
	@Override
	public void destroyObject(RPCAsyncMultiplexConnection conn) throws Exception {
		logger.info("---- destroy conn ----");
		try {
			if(conn!=null){
				conn.close();
				conn=null;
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
	public void activateObject(RPCAsyncMultiplexConnection conn) throws Exception {
		super.activateObject(conn);
		conn.activate();
	}

	/**
	 * 回收连接
	 */
	@Override
	public void passivateObject(RPCAsyncMultiplexConnection conn) throws Exception {
		super.passivateObject(conn);
		conn.passivate();
	}
}
