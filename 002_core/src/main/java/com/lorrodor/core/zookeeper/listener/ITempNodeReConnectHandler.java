package com.lorrodor.core.zookeeper.listener;

/**
 * zk重连后要执行的东西
 */
public interface ITempNodeReConnectHandler {
	
	/**
	 * 定义重连后，需要干什么，主要是重新创建节点
	 */
	void rebuildHandler();

	/**
	 * 断开连接后的执行一些代码,不能进行重连相关的处理
	 */
	void handler();
}
