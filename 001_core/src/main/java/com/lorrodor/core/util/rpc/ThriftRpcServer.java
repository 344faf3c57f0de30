/*
 * Serves one Thrift processor with a half-sync/half-async server: a nonblocking socket on the port
 * for all local addresses, the compact protocol, and a pool of workerThreads threads running the
 * processor. The protected factory methods build these parts in turn and subclasses may override
 * them.
 */
package com.lorrodor.core.util.rpc;

import java.net.InetSocketAddress;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.server.THsHaServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TNonblockingServerTransport;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftRpcServer {

	private int hostPort;
	
	private int workerThreads;
	
	private TProcessor tProcessor;
	
	public ThriftRpcServer(String host,int hostPort,int workerThreads,TProcessor tProcessor) {
		this.hostPort = hostPort;
		this.tProcessor = tProcessor;
		this.workerThreads = workerThreads;
	}
	
	public ThriftRpcServer(int hostPort,int workerThreads,TProcessor tProcessor) {
		this.hostPort = hostPort;
		this.tProcessor = tProcessor;
		this.workerThreads = workerThreads;
	}
	

	
	protected TServerTransport getTServerTransport() throws TTransportException{
		return new TNonblockingServerSocket(new InetSocketAddress(hostPort));
	}
	
	protected TProtocolFactory getTProtocolFactory(){
		TCompactProtocol.Factory factory = new TCompactProtocol.Factory();
		return factory;
	}
	
	protected THsHaServer.Args getTServerArgs() throws TTransportException{
		// The cast requires getTServerTransport, including any override, to return a nonblocking
		// transport; otherwise a ClassCastException is thrown here.
		THsHaServer.Args arg = new THsHaServer.Args((TNonblockingServerTransport) getTServerTransport());
		arg.processor(tProcessor);
		arg.protocolFactory(getTProtocolFactory());
		arg.workerThreads(workerThreads);
		return arg;
	}
	
	protected TServer getTServer() throws TTransportException{
		TServer server = new THsHaServer(getTServerArgs());
		return server;
	}
	
	/**
	 * Each call builds a new server and binds the port again; serve blocks the calling thread
	 * until the server stops.
	 */
	public void start() throws TTransportException{
		getTServer().serve();
	}
}
