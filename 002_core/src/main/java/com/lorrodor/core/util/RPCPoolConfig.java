package com.lorrodor.core.util;

/**
 * Where and how a pool of RPC connections connects.
 */
public class RPCPoolConfig {

	/**
	 * Address of the RPC server; the tests use 127.0.0.1.
	 */
	private String ip;

	private int port;

	/**
	 * The generated client class the connections are made of.
	 */
	private String className;

	/**
	 * Transport name; the async tests set "nonblocking".
	 */
	private String transport;

	/**
	 * Protocol name; the multiplexed test sets "default" against a server using TBinaryProtocol.
	 */
	private String protocol;

	/**
	 * How long, in milliseconds, a call's reply is waited for.
	 */
	private long maxWait;

	private String heartbeatService;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public long getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public String getHeartbeatService() {
		return heartbeatService;
	}

	public void setHeartbeatService(String heartbeatService) {
		this.heartbeatService = heartbeatService;
	}
}
