/*
 * Like the single-client connection, but holds several clients on one transport, looked up by
 * class, and adds a heartbeat check.
 */
package com.lorrodor.core.util.rpc.multipex.async;

import com.lorrodor.core.util.rpc.async.MethodCallback;

import java.io.Closeable;

public interface RPCAsyncMultiplexConnection extends Closeable {
	public <T> T getClient(Class<T> clazz);

	public boolean isIdle();
	
	public void setIdle(boolean idle);

	public boolean heartbeat();
	
	public void activate();

	public void passivate();
	
	public MethodCallback getMethodCallback();
}
