/*
 * A pooled async connection: its client, an idle flag the pool factory's validation reads, and a
 * callback that activate and passivate reset.
 */
package com.lorrodor.core.util.rpc.async;

import java.io.Closeable;

public interface RPCAsyncConnection<Client> extends Closeable {
	public Client getClient();

	public boolean isIdle();
	
	public void setIdle(boolean idle);

	public void activate();

	public void passivate();

	public MethodCallback getMethodCallback();
}
