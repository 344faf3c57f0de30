/*
 * Closeable connection giving typed clients, with an idle flag and heartbeat check.
 */
package com.lorrodor.core.util.rpc.multipex;

import java.io.Closeable;

public interface RPCMultiplexConnection extends Closeable{
	
	<T> T getClient(Class<T> clazz);
	
	boolean isIdle();
	
	void setIdle(boolean idle);
	
	boolean heartbeat();

}
