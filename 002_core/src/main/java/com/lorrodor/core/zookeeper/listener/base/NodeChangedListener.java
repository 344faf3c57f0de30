package com.lorrodor.core.zookeeper.listener.base;

import java.util.Map;

/**
 * 监听子节点数据变动的接口
 */
public interface NodeChangedListener<T> {

	/**
	 * 增加
	 *
	 * @param path 路径
	 * @param data 数据
	 */
	void add(String path, String data);

	/**
	 * 修改
	 *
	 * @param path 路径
	 * @param data 数据
	 */
	void update(String path, String data);

	/**
	 * 删除
	 */
	void delete(String path, String data);

	/**
	 * 初始化数据
	 *
	 * @param map 一级目录下的所有子节点信息
	 */
	void initData(Map map);


	/**
	 * 监听子节点数组，有先后顺序。get第一个数据时使用
	 * @return
	 */
	T getFirstData();

}
