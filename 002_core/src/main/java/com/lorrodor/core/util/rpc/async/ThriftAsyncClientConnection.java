/*
 * Wraps one Thrift async client, built by reflection from a generated client class, bound to one
 * transport and its own client manager. The pool calls activate before lending it, which sets up a
 * MethodCallback with the configured wait, and passivate on return. close stops the manager and
 * then the transport.
 */
package com.lorrodor.core.util.rpc.async;

import java.lang.reflect.Constructor;

import org.apache.thrift.async.TAsyncClientManager;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TTransport;

public class ThriftAsyncClientConnection<Client> implements RPCAsyncConnection<Client> {

	//超时时间
	private long timeout = 0;
	//远程调用回调
	private MethodCallback callback = null;

	private TTransport transport;
	private Client client;
	private TAsyncClientManager clientManager;
	private boolean idle = true;

	public ThriftAsyncClientConnection(Class<?> clazz, TTransport tport,long maxWaite) {
		try {
			// The class must have the async client constructor that takes a protocol factory, a
			// client manager and a nonblocking transport; a transport of another kind makes
			// newInstance fail.
			Constructor<?> ctor = clazz.getConstructor(TProtocolFactory.class,
					TAsyncClientManager.class, TNonblockingTransport.class);
			clientManager = new TAsyncClientManager();
			TProtocolFactory protocolFactory = new TCompactProtocol.Factory();
			timeout = maxWaite;
			client = (Client) ctor.newInstance(protocolFactory,clientManager, tport);
			transport = tport;
		} catch (Throwable e) {
			// Any failure, including a missing constructor, surfaces as
			// ExceptionInInitializerError, which propagates out of the pool factory's makeObject.
			idle = false;
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Client getClient() {
		return client;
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
		if (clientManager != null) {
			clientManager.stop();
			clientManager = null;
		}
		if (transport != null) {
			transport.close();
			transport = null;
		}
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
