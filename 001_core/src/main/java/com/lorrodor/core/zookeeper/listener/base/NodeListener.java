/*
 * Wraps a Curator NodeCache for one path. The constructor starts it with start(true), which loads
 * the current data before returning. Registered NodeCacheListeners run on each change, and getData
 * decodes the cached bytes as UTF-8. A failed start is only printed, and the object is still
 * built.
 */
package com.lorrodor.core.zookeeper.listener.base;

import java.io.UnsupportedEncodingException;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;

public class NodeListener  {
    
    private NodeCache nodeCache;
    
    public NodeListener(CuratorFramework curator, String path) {
        nodeCache = new NodeCache(curator, path);
        try {
            nodeCache.start(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public void addListener(NodeCacheListener listener){
		 nodeCache.getListenable().addListener(listener);
	 }
    
    public String getData() {
        String data = null;
        try {
            data = new String(nodeCache.getCurrentData().getData(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }
}
