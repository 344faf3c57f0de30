package com.lorrodor.core;

/**
 * <p>Title: ZooKeeperConstans</p>
 * <p>Description: zookeeper路径参数常量集合类</p>
 */
public class ZooKeeperConstans {
	
	/**
	 * 单库mysql访问路径
	 */
	public static final String MYSQL_PATH = "/lorrodor/mysql/%s";
	
	/**
	 * 多库mysql分片访问路径
	 */
	public static final String MYSQL_MULTI_PATH = "/lorrodor/mysql/multi/%s";
	
	/**
	 * 日志访问路径
	 */
	public static final String LOG_PATH = "/lorrodor/log/%s";
	
	/**
	 * redis访问路径
	 */
	public static final String REDIS_PATH = "/lorrodor/redis/%s";
	
	/**
	 * rpc客户端访问路径
	 */
	public static final String RPC_CLIENT_PATH = "/lorrodor/rpc/client/%s";
	
	/**
	 * mongodb访问路径
	 */
	public static final String MONGO_PATH= "/lorrodor/mongo/%s";
	
	/**
	 * 远程获取classpath访问路径
	 */
	public static final String CLASS_PATH="/lorrodor/classpath/%s/%s";
	
	/**
	 * 服务配置广播更新路径
	 */
	public static final String BROADCAST_PATH = "/lorrodor/broadcast/%s";

}
