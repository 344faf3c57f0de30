package com.lorrodor.core.util.rpc.multipex.async;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

/**
 * A multiplexed protocol whose factory always wraps a compact protocol.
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
	  
	  /**
	   * Creates protocols that wrap a compact protocol for use with a multiplexing server.
	   * 
	   * Args:
	   * serviceName:           The service name of the service communicating via this protocol.
	   */
	  public Factory(String serviceName) {
	        // Must equal the name the server's multiplexed processor registered.
	        // TMultiplexedProtocol writes it, followed by a colon, before each outgoing message
	        // name.
	        SERVICE_NAME = serviceName;
	    }

		@Override
		public TProtocol getProtocol(TTransport trans) {
			// Each transport gets a new compact protocol, so the server has to use compact as
			// well.
			TProtocolFactory protocol = new TCompactProtocol.Factory();
            return new YouGouTMultiplexedProtocol(protocol.getProtocol(trans), SERVICE_NAME);
		}
	 }

}
