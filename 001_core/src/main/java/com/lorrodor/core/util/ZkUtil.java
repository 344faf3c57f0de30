package com.lorrodor.core.util;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

public class ZkUtil {
	private static final Log log = LogFactory.getLog("zk");

	/**
	 * 根据给定的data获取一个子节点(父节点+子节点的path)
	 * @param curator
	 * @param path
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String getChildPath(CuratorFramework curator,String path,String data)throws Exception{
		//获取指定路径下的所有子节点
		List<String> strings = curator.getChildren().forPath(path);
		for(String string :strings){
			byte[] bytes = curator.getData().forPath(path+"/"+string);
			if(data.equals(new String(bytes, "utf8"))){
				return path+"/"+string;
			}
		}

		return null;
	}

	/**
	 * 创建一个子节点
	 * @param curator
	 * @param path
	 * @param data
	 * @throws Exception
	 */
	public static void createChildNode(CuratorFramework curator,String path,String data)throws Exception{
		// Ephemeral sequential nodes named i_ plus a sequence number vanish when the session ends,
		// so callers must re-create them after reconnecting.
		curator.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL_SEQUENTIAL).forPath(path+"/i_", data.getBytes("utf8"));
	}

	/**
	 * path下如果不存在子节点（子节点的data）为data则创建一个子节点创建（子节点的data为data）
	 * @param curator
	 * @param path
	 * @param data
	 * @return	true 表示创建了子节点
	 * @throws Exception
	 */
	public static boolean createChildIfNotExist(CuratorFramework curator,String path,String data)throws Exception{
		// Lookup and create are separate steps, so two clients calling at once can both create a
		// node with the same data.
		String observerPath = getChildPath(curator, path, data);
		if(observerPath!=null && !observerPath.equals("")){
			return false;
		}else {
			createChildNode(curator, path, data);
			return true;
		}
	}

	/**
	 * 删除指定的path（节点）
	 * @param curator
	 * @param path
	 * @throws Exception
	 */
	public static void deletePath(CuratorFramework curator,String path)throws Exception{
		curator.delete().forPath(path);
	}

	/**
	 * 根据子节点的data来删除子节点
	 * @param curator
	 * @param path
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteChildIfExist(CuratorFramework curator, String path, String data) throws Exception{
		String observerPath = getChildPath(curator, path, data);
		if(observerPath!=null && !"".equals(observerPath)){
			deletePath(curator, observerPath);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 根据给定的节点路径设置值
	 * @param curator
	 * @param nodePath
	 * @param data
	 * @return	true 操作成功  false操作失败
	 */
	public static boolean setData(CuratorFramework curator,String nodePath,String data){
		// Failures are logged and reported as false instead of thrown; a missing node is only
		// logged at info level.
		try {
			curator.setData().forPath(nodePath, data.getBytes("utf8"));
			return true;
		} catch (KeeperException.NoNodeException e) {
			log.info(String.format("No Node %s", nodePath));
			return false;
		} catch (Exception e){
			log.error(String.format("%s set data %s", nodePath, data), e);
			return false;
		}
	}
	/**
	 * 根据节点路径获取设置的内容
	 * @param curator
	 * @param nodePath
	 * @param defaultData
	 * @return
	 */
	public static String getData(CuratorFramework curator,String nodePath, String defaultData){
		// Returns defaultData on any failure, so callers cannot tell a missing node from a read
		// error.
		try {
			return new String(curator.getData().forPath(nodePath),"utf8");
		}catch (KeeperException.NoNodeException e) {
			log.info(String.format("No Node %s", nodePath));
			return defaultData;
		}catch (Exception e){
			log.error(String.format("%s get data", nodePath), e);
			return defaultData;
		}
	}
}
