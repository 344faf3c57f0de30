/*
 * Builds one async client per entry of a service-name-to-class map, all sharing a single
 * transport, each with its own TAsyncClientManager and a protocol factory that tags calls with the
 * entry's service name. Callers fetch a client by its class. The pool's activate gives the
 * connection a fresh MethodCallback with the configured wait, and passivate drops it. close stops
 * every manager before closing the shared transport.
 */
package com.lorrodor.core.util.rpc.multipex.async;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.RPCProtocol;
import com.lorrodor.core.util.rpc.async.MethodCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.async.TAsyncClientManager;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TTransport;

public class ThriftAsyncMultiplexClientConnection
		implements RPCAsyncMultiplexConnection {

	Log logger = LogFactory.getLog(ThriftAsyncMultiplexClientConnection.class);
	
	//远程调用回调
	private MethodCallback callback = null;

	private final TTransport transport;
	/**
	 * Keyed by client class, not service name, so two names mapped to the same class leave only
	 * the client put last.
	 */
	private final Map<Class<?>,Object> clientMap;
	private boolean idle = true;
	
	private String heartbeatClass;
	private Method heartBeatMethod;
	private Object heartBeatObject;
	
	//超时时间
	private long timeout = 0;
	//管理器容器
	private List<TAsyncClientManager> clientManagerList = new ArrayList<TAsyncClientManager>();

	/**
	 * 功能描述：客户端连接
	 * @param map
	 * @param transport
	 * @param heartbeatClass
	 * @param maxWaite
	 * @param protocol
	 */
	public ThriftAsyncMultiplexClientConnection(Map<String, Class<?>> map,
			TTransport transport, String heartbeatClass,long maxWaite, RPCProtocol protocol) {
		try {
			this.heartbeatClass = heartbeatClass;
			// Sized from the map, so an empty map gives a connection with no clients, and
			// getClient returns null for every class.
			this.clientMap = new HashMap<Class<?>, Object>(map.size());
			this.timeout = maxWaite;
			//遍历clientList返回Iserver
			for(Map.Entry<String, Class<?>> entry:map.entrySet()){
				Constructor<?> ctor = entry.getValue().getConstructor(
						TProtocolFactory.class, TAsyncClientManager.class, TNonblockingTransport.class);
				TAsyncClientManager clientManager = new TAsyncClientManager();
				clientManagerList.add(clientManager);
				// The multiplexed factory wraps the configured protocol and prefixes each message
				// with the entry's service name, so one server port can route calls to several
				// services.
				TProtocolFactory tProtocolFactory = new YouGouTMultiplexedProtocol.Factory(entry.getKey(), protocol);
				clientMap.put(entry.getValue(), ctor.newInstance(tProtocolFactory,clientManager, transport));
			}
			this.transport = transport;
		} catch (Throwable e) {
			idle = false;
			throw new ExceptionInInitializerError(e);
		}
	}
	
	@Override
	public <T> T getClient(Class<T> clazz){
		
		// Returns null for a class not in the map; the cast is unchecked.
		return (T) clientMap.get(clazz);
	}
	
	public TTransport getTransport() {
		return transport;
	}

	@Override
	public boolean isIdle() {
		return idle;
	}

	@Override
	public void setIdle(boolean idle) {
		this.idle = idle;
	}

	@Override
	public void close() {
		if(clientManagerList!=null&&clientManagerList.size()>0){
			for (TAsyncClientManager clientManager:clientManagerList) {
				clientManager.stop();
				clientManager = null;
			}
			clientManagerList.clear();
		}

		if (transport != null) {
			transport.close();
		}
	}
	
	@Override
	public boolean heartbeat() {
		// Reports success without contacting the server.
		boolean result = true;
		return result;
	}

	@Override
	public void activate(){
		callback = new MethodCallback();
		callback.setTimeout(timeout);
	}
	
	@Override
	public void passivate(){
		callback = null;
	}
	
	@Override
	public MethodCallback getMethodCallback(){
		return callback;
	}
}
