/*
 * Abstract base that gives subclasses an unopened framed socket transport to the configured host
 * and port, with the socket timeout in milliseconds, and wraps that transport in the compact
 * protocol. This matches the framed, compact encoding that ThriftRpcServer's nonblocking server
 * reads. The caller opens and closes the transport.
 */
package com.lorrodor.core.util.rpc;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * 
 * RPC 客户端
 *
 */
public abstract class ThriftRpcClient {

	private String hostIp;
	
	private int hostPort;
	
	private int timeout;
	
	/**
	 * Socket timeout in milliseconds used by the two-argument constructor.
	 */
	private static final int DEFALT_TIMEOUT = 3000;//ms
	
	public ThriftRpcClient(String hostIp,int hostPort) {
		this.hostIp = hostIp;
		this.hostPort = hostPort;
		this.timeout = DEFALT_TIMEOUT;
	}
	
	public ThriftRpcClient(String hostIp,int hostPort,int timeout) {
		this.hostIp = hostIp;
		this.hostPort = hostPort;
		this.timeout = timeout;
	}
	
	protected TTransport getTTransport(){
		if(hostIp==null){
			throw new RuntimeException("host ip is null!");
		}
		if(hostPort <= 0){
			throw new RuntimeException("host port error. port="+hostPort);
		}
		TSocket socket = new TSocket(hostIp, hostPort,timeout);
		TTransport transport = new TFramedTransport(socket);
		return transport;
	}

    protected TProtocol getTProtocol(TTransport transport){    	
    	TProtocol protocol = new TCompactProtocol(transport);
    	return protocol;
    }
}
