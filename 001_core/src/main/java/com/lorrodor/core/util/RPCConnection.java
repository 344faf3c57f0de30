/*
 * Contract for a pooled RPC connection: it exposes its client, an idle flag and close.
 */
package com.lorrodor.core.util;

import java.io.Closeable;

public interface RPCConnection<Client> extends Closeable{

	Client getClient();
	
	boolean isIdle();
	
	void setIdle(boolean idle);
}
