package com.lorrodor.core.util.rpc.multipex.async;

import com.lorrodor.core.util.RPCProtocol;

import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

/**
 * A multiplexed protocol whose factory wraps the configured protocol.
 */
public class YouGouTMultiplexedProtocol extends TMultiplexedProtocol {

	 /**
	 * @param protocol
	 * @param serviceName
	 */
	public YouGouTMultiplexedProtocol(TProtocol protocol, String serviceName) {
		super(protocol, serviceName);
	}

	/**
	  * This factory requires a service name to prepend to the underlying protocol's messages.
	  */
	 public static class Factory implements TProtocolFactory {
	  
	  private final String SERVICE_NAME;
	  
	  private final RPCProtocol protocol;
	  
	  /**
	   * Creates protocols that wrap the given protocol for use with a multiplexing server.
	   * 
	   * Args:
	   * serviceName:           The service name of the service communicating via this protocol.
	   */
	  public Factory(String serviceName, RPCProtocol protocol) {
	        // Must equal the name the server's multiplexed processor registered.
	        // TMultiplexedProtocol writes it, followed by a colon, before each outgoing message
	        // name.
	        SERVICE_NAME = serviceName;
	        this.protocol = protocol;
	    }

		@Override
		public TProtocol getProtocol(TTransport trans) {
			// Each transport gets a new protocol of the configured kind, which the server has to
			// use as well.
            return new YouGouTMultiplexedProtocol(protocol.get(trans), SERVICE_NAME);
		}
	 }

}
