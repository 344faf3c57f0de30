/*
 * Turns Curator TreeCache events under a root path into add, update and delete calls on registered
 * NodeChangedListener callbacks. Callbacks are collected first with addListener. Executor then
 * fetches the shared cache from TreeCachePool and attaches one TreeCacheListener per callback, so
 * callbacks added after executor never receive events. Paths handed to callbacks are only the last
 * segment of the node path.
 */
package com.lorrodor.core.zookeeper.listener.impl;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.zookeeper.listener.IZKChildNodeListener;
import com.lorrodor.core.zookeeper.listener.TreeCachePool;
import com.lorrodor.core.zookeeper.listener.base.NodeChangedListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.curator.utils.ZKPaths;

/**
 * 监听子节点
 */
public class ZKChildNodeListener implements IZKChildNodeListener {


    private final static Log log = LogFactory.getLog("zk");
    private String rootPath;

    private List<NodeChangedListener> list = new ArrayList();

    public ZKChildNodeListener(String path) {
        this.rootPath = path;
    }

    @Override
    public void executor(CuratorFramework client) {

        try {
            // If the root node does not exist yet, no cache is returned and executor ends without
            // attaching anything. Nothing here retries it later.
            TreeCache treeCache = TreeCachePool.getTreeCache(client, rootPath);
            if(treeCache==null)
                return;

        for(final NodeChangedListener listener:list) {
            treeCache.getListenable().addListener(
                new TreeCacheListener() {
                    @Override
                    public void childEvent(CuratorFramework client, TreeCacheEvent event) {
                        String path = null;
                        String data = null;
                        // Events without node data, such as connection state changes, are skipped.
                        // Events for the root node itself are also skipped, so callbacks see only
                        // its descendants, at any depth.
                        if (event.getData() == null)
                            return;
                        if (rootPath.equals(event.getData().getPath()))
                            return;

                        // For /services/app/node1 the callbacks get node1, so nodes with the same
                        // name under different parents look alike.
                        path = ZKPaths.getNodeFromPath(event.getData().getPath()); //获取路径最后一节的值

                        switch (event.getType()) {
                            case NODE_ADDED: //增加
                                try {
                                    // Decodes the node bytes as UTF-8. Every JVM must support that
                                    // charset, so the catch is not expected to run; if it did,
                                    // data would stay null.
                                    data = new String(event.getData().getData(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                listener.add(path, data);
                                break;
                            case NODE_UPDATED: //修改
                                try {
                                    data = new String(event.getData().getData(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                listener.update(path, data);
                                break;
                            case NODE_REMOVED: //删除
                                // Removal passes null data, since the node bytes are never read
                                // for this case.
                                listener.delete(path, data);
                                break;
                            default:
                                log.info("Other event:{}", event.getType().name());
                        }
                    }
                });
        }

        } catch (Exception e) {
            // Any failure while getting the cache or attaching listeners is printed and swallowed,
            // so callers get no signal that watching did not start.
            e.printStackTrace();
        }

    }

	@Override
	public void addListener(NodeChangedListener nodeChangedListener) {
		list.add(nodeChangedListener);
		
	}

}
