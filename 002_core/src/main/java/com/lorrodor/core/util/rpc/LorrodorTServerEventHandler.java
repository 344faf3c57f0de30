/*
 * Keeps this Thrift server's registry entry in ZooKeeper current with its load. Opening and
 * closing connections adjust the weight held in the shared ZkSettingProp and, once a node path
 * exists, rewrite that node's JSON. registerZK creates the ephemeral node and sets the path, so
 * events before registration change only the in-memory weight. After a reconnect, one callback
 * refreshes a surviving node and the other registers a new one.
 */
package com.lorrodor.core.util.rpc;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.rpc.pojo.ZkSettingProp;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.listener.ITempNodeReConnectHandler;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.transport.TTransport;

public class LorrodorTServerEventHandler implements TServerEventHandler, ITempNodeReConnectHandler{

	Log logger = LogFactory.getLog(LorrodorTServerEventHandler.class);
	
	String path;
	
	ZkSettingProp prop = null;
	
	/**
	 * Total memory and processor count are read once, at construction, and are not refreshed
	 * afterwards.
	 */
	public LorrodorTServerEventHandler(String host, int hostPort, String serverName) {
		prop = new ZkSettingProp();
		prop.setHost(host);
		prop.setServerName(serverName);
		prop.setHostPort(hostPort);
		prop.setTotalMemory(Runtime.getRuntime().totalMemory());
		prop.setCpu_kernel_num(Runtime.getRuntime().availableProcessors());
	}
	
	/**
	 * 计算权重值
	 */
	synchronized private void calWeight(int num) {
		prop.calWeight(num);
	}
	
	@Override
	public void preServe() {
	}

	@Override
	public ServerContext createContext(TProtocol input, TProtocol output) {
		// 新建连接
		calWeight(1);
		if (this.path != null) {
			// 更新节点
			ZookeeperHelper.getInstance().setData(path, prop.toJsonString());
		}
		return null;
	}

	@Override
	public void deleteContext(ServerContext serverContext, TProtocol input, TProtocol output) {
		// 服务端，释放连接
		calWeight(-1);
		if (this.path != null) {
			// 更新节点状态
			ZookeeperHelper.getInstance().setData(path,prop.toJsonString());
		}
	}

	@Override
	public void processContext(ServerContext serverContext, TTransport inputTransport, TTransport outputTransport) {
		// 用户服务中。。。
	}
	
	/**
	 * 重连后临时节点仍存在
	 */
	@Override
	public void handler() {
		// 更新节点数据
		if (this.path != null)
			ZookeeperHelper.getInstance().setData(path, prop.toJsonString());

	}


	/**
     * 重连后临时节点已不存在,重新注册
     */
	@Override
	public void rebuildHandler() {
		registerZK();
		
	}
	
	/**
	 * Calls calWeight with zero before serialising, and passes itself as the reconnect handler so
	 * rebuildHandler can come back here after the session is lost.
	 */
	void registerZK() {
		calWeight(0);
		// 注册中心注册节点
		String path ="/lorrodor/rpc/auto/" + prop.getServerName();
		this.path = ZookeeperHelper.getInstance().createTempChildNode(path, prop.toJsonString(),this);
	}

}
