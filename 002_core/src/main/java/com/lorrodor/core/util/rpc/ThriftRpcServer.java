/*
 * Starts a half-sync/half-async Thrift server using the compact protocol and registers it for
 * discovery. start builds the server and attaches an event handler named after sectionName or,
 * without one, the processor's outer class. It then launches a monitor thread that registers in
 * ZooKeeper once the server is serving, and blocks in serve. The protected factory methods can be
 * overridden, but getTServerArgs needs a nonblocking transport.
 */
package com.lorrodor.core.util.rpc;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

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

	private String host;
	
	private int hostPort;
	
	private int workerThreads;
	
	private TProcessor tProcessor;
	
	private String sectionName;
	
	public ThriftRpcServer(String host, int hostPort, int workerThreads, TProcessor tProcessor) {
		this.host = host;
		this.hostPort = hostPort;
		this.tProcessor = tProcessor;
		this.workerThreads = workerThreads;
	}
	
	public ThriftRpcServer(String host, int hostPort, int workerThreads, TProcessor tProcessor, String sectionName) {
		this.host = host;
		this.hostPort = hostPort;
		this.tProcessor = tProcessor;
		this.workerThreads = workerThreads;
		this.sectionName = sectionName;
	}
	
	/**
	 * Serves this machine: the registered node carries its own address as the host.
	 */
	public ThriftRpcServer(int hostPort, int workerThreads, TProcessor tProcessor) throws UnknownHostException {
		this.host = InetAddress.getLocalHost().getHostAddress();
		this.hostPort = hostPort;
		this.tProcessor = tProcessor;
		this.workerThreads = workerThreads;
	}
	// thrift 配置参数
	
	protected TServerTransport getTServerTransport() throws TTransportException {
		// Listens on hostPort on every local interface; host is not used for binding, only passed
		// on for registration.
		return new TNonblockingServerSocket(new InetSocketAddress(hostPort));
	}
    
    // 压缩二进制
    protected TProtocolFactory getTProtocolFactory() {
    	return new TCompactProtocol.Factory();
    }
    
    // 半同步半异步
    protected THsHaServer.Args getTServerArgs() throws TTransportException {
    	 // The cast holds for the default transport; an override returning a blocking transport
    	 // fails here with ClassCastException.
    	 THsHaServer.Args args = new THsHaServer.Args(
                 (TNonblockingServerTransport) getTServerTransport());
    	 args.processor(tProcessor);
    	 args.protocolFactory(getTProtocolFactory());
    	 args.workerThreads(workerThreads);
         return args;
    }
    
    protected TServer getTServer() throws TTransportException {
        return new THsHaServer(getTServerArgs());
    }
    
    public void start() throws TTransportException {
    	TServer tServer = getTServer();
    	String serverName = this.sectionName;
    	// For a Thrift-generated processor such as com.example.Foo$Processor, the name is cut at
    	// the first "$" to com.example.Foo; a top-level class keeps its full name.
    	if (sectionName == null) {
    		serverName = tProcessor.getClass().getName();
    		if (serverName.indexOf("$") >= 0) {
    			serverName = serverName.substring(0, serverName.indexOf("$"));
    		}
    	}
    	LorrodorTServerEventHandler lorrodorTServerEventHandler = new LorrodorTServerEventHandler(host, hostPort, serverName);
    	tServer.setServerEventHandler(lorrodorTServerEventHandler);
    	ThriftServerMonitorThread thriftServerMonitorThread = new ThriftServerMonitorThread(tServer);
    	// The thread must start before serve, which blocks the calling thread until the server
    	// stops.
    	thriftServerMonitorThread.start();
    	// 开启端口等待链接
        tServer.serve();
    }
}
