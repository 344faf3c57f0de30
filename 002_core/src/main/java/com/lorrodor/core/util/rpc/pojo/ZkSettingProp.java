/*
 * Describes one server as a mutable bean: its host and port, CPU core count, total memory, client
 * count and a derived weight, plus a flag saying whether it may be picked again. Equality and
 * hashing use only host and port, so two entries for the same endpoint match in sets and maps even
 * when their load figures differ. calWeight updates the client count and recomputes the weight
 * from the other figures, and toJsonString serializes the whole bean with fastjson.
 */
package com.lorrodor.core.util.rpc.pojo;

import com.alibaba.fastjson.JSON;

public class ZkSettingProp {

	private int hostPort;
	private String host;
	private boolean isUsed = true; //选择第一个提供者调用完之后，此服务器还能被调用吗？true能，false，不能
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ZkSettingProp that = (ZkSettingProp) o;

		if (hostPort != that.hostPort) return false;
		if (host != null ? !host.equals(that.host) : that.host != null)
			return false;

		return true;
	}


	@Override
	public int hashCode() {
		int result = hostPort;
		result = 31 * result + (host != null ? host.hashCode() : 0);
		return result;
	}
	
	private int cpu_kernel_num;
	private String serverName;
	/** 总内存(单位字节) */
	private long totalMemory;

	private int client_num;

	//用户服务器权重
	private int weight;

	public int getClient_num() {
		return client_num;
	}

	public void setClient_num(int client_num) {
		this.client_num = client_num;
	}
	
	/**
	 * Adds num to client_num before computing, so repeated calls accumulate, and a negative num
	 * lowers the count. The weight is cores times (memory in MiB divided by 5, rounded down) minus
	 * clients. For example, 8 GiB is 8192 MiB, which gives 1638, and with 4 cores and 10 clients
	 * the weight is 6552 - 10 = 6542.
	 */
	public void calWeight(int num){
		client_num+=num;
		// 总内存load_capcity个内存能处理的并发JOB数
		long load_capacity = this.totalMemory/1024/1024/5;
		
		this.weight = (int) (cpu_kernel_num * load_capacity) - client_num;
	}
	
	public int getHostPort() {
		return hostPort;
	}
	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}
	public int getCpu_kernel_num() {
		return cpu_kernel_num;
	}
	public void setCpu_kernel_num(int cpu_kernel_num) {
		this.cpu_kernel_num = cpu_kernel_num;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public long getTotalMemory() {
		return totalMemory;
	}
	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}

	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	
	public String toJsonString(){
		return JSON.toJSONString(this);
	}
	
	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

}
