/*
 * Process-wide ZooKeeper access over the Curator client that ZookeeperFactory gives for section
 * "default". getInstance creates the helper and starts that client once. addDataListener keeps one
 * ZkDataListener per path and runs it when first created. getData and setData read and write nodes
 * through ZkUtil. The project name comes from the local ZkProperties file, not from ZooKeeper.
 */
package com.lorrodor.core.zookeeper;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.ZkUtil;
import com.lorrodor.core.zookeeper.factory.ZookeeperFactory;
import com.lorrodor.core.zookeeper.listener.IZKListener;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;
import com.lorrodor.core.zookeeper.listener.impl.ZkDataListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;

/**
 *提供对zookeeper 的监听及获取值帮助类
 */
public class ZookeeperHelper {

	private static final Log log = LogFactory.getLog("zk");
	/**
	 * Read outside the lock by the double-checked getInstance, so it is volatile.
	 */
	private static volatile ZookeeperHelper zookeeperHelper;
	private Map<String,IZKListener> izkListenerMap =  new HashMap<String,IZKListener>();

    private final static String sectionName = "default";
	
	
	public static ZookeeperHelper getInstance(){
		if(zookeeperHelper == null){
			synchronized (ZookeeperHelper.class) {
				if(zookeeperHelper == null){
					// The helper is started before it is published, so no thread can obtain one
					// whose client was not started.
					ZookeeperHelper helper = new ZookeeperHelper();
					helper.start();
					zookeeperHelper = helper;
				}
			}
		}
		return zookeeperHelper;
	}
	
	private ZookeeperHelper(){
		
	}
	
	/**
	 * Shorthand for the three-argument form with no default path.
	 */
	public synchronized void addDataListener(String path,DataChangedListener dataChangedListener){
		addDataListener(path, null, dataChangedListener);
	}
	
	/**
	 * Synchronized because the listener map is a plain HashMap. A second call for a path only adds
	 * a callback to the existing listener, and its defaultPath is ignored.
	 */
	public synchronized void addDataListener(String path,String defaultPath,DataChangedListener dataChangedListener){
		IZKListener izkListener = izkListenerMap.get(path);
		if(izkListener!=null){			
			izkListener.addListener(dataChangedListener);
		}else{
			izkListener = new ZkDataListener(sectionName,path,defaultPath);
			izkListener.addListener(dataChangedListener);
			izkListener.executor(ZookeeperFactory.getInstance(sectionName));//监听一遍执行一遍
			izkListenerMap.put(path, izkListener);
		}
	}
	
	private void start(){//开启监听
		CuratorFramework curator = ZookeeperFactory.getInstance(sectionName);
		// Only a client that was never started is started, since Curator rejects a second start.
		if(curator.getState() == CuratorFrameworkState.LATENT){
			curator.start();
		}
	};


	/**
	 * 获取zk 数据
	 * @param path
	 * @return
	 */
	public String getData(String path,String defaultData){
		return ZkUtil.getData(ZookeeperFactory.getInstance(sectionName), path, defaultData);
	}
	
	/**
	 * 设置zk数据
	 * @param path
	 * @param data
	 * @return
	 */
	public boolean setData(String path,String data){
		return ZkUtil.setData(ZookeeperFactory.getInstance(sectionName), path, data);
	}
	
    /***
     * 从配置文件读取
     * @return
     */
    public String getProjectName(){
        return ZkProperties.getString(sectionName,"project_name");
    }
		
}
