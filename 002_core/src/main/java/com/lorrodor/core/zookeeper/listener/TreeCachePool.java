/*
 * Keeps one started Curator TreeCache per path in a static map, so watchers on the same root share
 * a single cache.
 */
package com.lorrodor.core.zookeeper.listener;

import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.zookeeper.data.Stat;

public class TreeCachePool {
	
	private static Map<String, TreeCache> map = new HashMap<>();
	
	public static synchronized TreeCache getTreeCache(CuratorFramework client,String path) throws Exception{
		if(path == null || "".equals(path)){
			return null;
		}
		
		String key = path;
		
		TreeCache tree = map.get(key);
		// A null or empty path returns null. When the node does not exist, nothing is cached and
		// null is returned, so a later call checks again.
		if(tree == null){
			Stat stat = client.checkExists().forPath(path);
			if(stat != null){
				tree = new TreeCache(client, path);
				tree.start();
				map.put(key, tree);
			}
		}
		
		return tree;
	}
	
}
