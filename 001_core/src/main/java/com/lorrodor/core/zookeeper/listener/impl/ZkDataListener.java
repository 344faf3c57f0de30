package com.lorrodor.core.zookeeper.listener.impl;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.ZkUtil;
import com.lorrodor.core.zookeeper.factory.ZookeeperFactory;
import com.lorrodor.core.zookeeper.listener.IZKListener;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;
import com.lorrodor.core.zookeeper.listener.base.NodeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;

/**
 * Watches one ZooKeeper path and forwards each change to every registered DataChangedListener.
 */
public class ZkDataListener implements IZKListener{
	
	private final static Log log = LogFactory.getLog("zk");
	private String path;
	private String defaultPath;
	private NodeListener nodeListener;
	/**
	 * Can grow before or after executor; every listener present when a change fires gets that
	 * change.
	 */
	private List<DataChangedListener> dataChangedListenerList;
	private String sectionName;
	  
	
	public ZkDataListener(String sectionName , String path , String defaultPath){
		this.sectionName = sectionName;
		this.path = path;
		this.defaultPath = defaultPath;
		this.dataChangedListenerList = new ArrayList<DataChangedListener>();
	}
	
	/**
	 * Only the first call creates the cache; later calls keep the existing one.
	 */
	public void executor(CuratorFramework client) {
		if (null == nodeListener) {
            synchronized (ZkDataListener.class) {
                nodeListener = new NodeListener(client, path);
                nodeListener.addListener(new NodeCacheListener() {
					public void nodeChanged() throws Exception {
					            // Read here only for logging; each listener reads the data again
					            // in triggerOneListener.
					            String data = nodeListener.getData();
					            log.info("[ConfReload]: {} - {}", path, data);
					            triggerAllListener();
					        }
					    });
            }
        }
	}

	public void addListener(DataChangedListener dataChangedListener){
        dataChangedListenerList.add(dataChangedListener);
    }
    
    private void triggerAllListener() {
        for (DataChangedListener changedListener : dataChangedListenerList) {
            triggerOneListener(changedListener);
        }
    }
    
    /**
     * The exception is caught per listener, so one failing reload neither stops the others nor
     * escapes the cache callback.
     */
    private void triggerOneListener(DataChangedListener dataChangedListener) {
        if (null != nodeListener) {
              try {
                  dataChangedListener.reload(nodeListener.getData());
              } catch (Exception e) {
                  log.error("[ConfReload]: reload error - " + path, e);
                  // A listener whose reload failed gets the content of defaultPath instead.
                  triggerDefaultLoad(dataChangedListener);
              }
        }
    }
    
    private void triggerDefaultLoad(DataChangedListener dataChangedListener) {
	        try {
	            // Uses the factory's shared client, which may have been created for a different
	            // sectionName.
	            String data = ZkUtil.getData(ZookeeperFactory.getInstance(sectionName), defaultPath, "");
	            log.info("[ConfReload]: {} - {}", defaultPath, data);
	            dataChangedListener.reload(data);
	        } catch (Exception e) {
	            log.error("[ConfReload]: reload default error", e);
	        }
    }
}
