/*
 * Wraps one Curator client, taken from ZookeeperFactory for the "default" section, behind a lazily
 * built singleton that starts the client on first access. Reads, writes, existence checks, child
 * listings and temporary node creation are passed straight to ZkUtil with that client. Data
 * watchers are kept per path in a map, so each path gets one ZkDataListener and later callers only
 * add callbacks to it. Child watchers get a fresh ZKChildNodeListener on every call. Whether
 * zookeeper is enabled at all comes from the static switch in ZkProperties, which is read without
 * creating an instance.
 */
package com.lorrodor.core.zookeeper;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.ZkUtil;
import com.lorrodor.core.zookeeper.factory.ZookeeperFactory;
import com.lorrodor.core.zookeeper.listener.ITempNodeReConnectHandler;
import com.lorrodor.core.zookeeper.listener.IZKListener;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;
import com.lorrodor.core.zookeeper.listener.base.NodeChangedListener;
import com.lorrodor.core.zookeeper.listener.impl.ZKChildNodeListener;
import com.lorrodor.core.zookeeper.listener.impl.ZkDataListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;

/**
 * zookeeper
 */
public class ZookeeperHelper {
	

	/**
	 * Singleton; the constructor is private so all callers share one listener map.
	 */
	private final static Log log = LogFactory.getLog("zk");

	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully started
	 * instance to other threads.
	 */
	private static volatile ZookeeperHelper zookeeperHelper;

	/**
	 * Keyed by watched path. It is guarded by the synchronized addDataListener methods, which are
	 * the only code that touches it.
	 */
	private Map<String,IZKListener> izkListenerMap = new HashMap<String,IZKListener>();

	private final static String sectionName = "default";

	public static ZookeeperHelper getInstance()
	{
		// Made and started on first use, as the log settings may ask for it while this class
		// loads; isUsed() needs no instance, so it still works without zookeeper.
		if (zookeeperHelper == null) {
			synchronized (ZookeeperHelper.class) {
				if (zookeeperHelper == null) {
					// The helper is started before it is stored in the field, so no thread can
					// read an instance whose client has not been started.
					ZookeeperHelper helper = new ZookeeperHelper();
					helper.start();
					zookeeperHelper = helper;
				}
			}
		}
		return zookeeperHelper;
	}

	private ZookeeperHelper()
	{
	}


	/**
	 * 添加监听数据
	 *
	 * @param path
	 * @param dataChangedListener
	 */
	public synchronized void addDataListener(String path,DataChangedListener dataChangedListener){
		addDataListener(path,null, dataChangedListener);
	}


	/**
	 *  添加切换路径
	 * @param path
	 * @param defaultPath
	 * @param dataChangedListener
	 */
	public synchronized void addDataListener(String path,String defaultPath, DataChangedListener dataChangedListener) {

		// For a path that is already watched, the new callback joins the existing listener and
		// defaultPath is ignored. The watcher is started only once per path.
		IZKListener izkListener = izkListenerMap.get(path);

		if (izkListener != null) {
			izkListener.addListener(dataChangedListener);
		} else {
			izkListener = new ZkDataListener(sectionName, path,defaultPath);// 单个节点监听

			izkListener.addListener(dataChangedListener);
			izkListener.executor(ZookeeperFactory.getInstance(sectionName));

			izkListenerMap.put(path, izkListener);
		}
	}

	/**
	 * 启动zk连接
	 */
	private void start() {
		CuratorFramework curator = ZookeeperFactory.getInstance(sectionName);
		// Curator allows start only once, so this state check keeps repeated calls harmless.
		if (curator.getState() == CuratorFrameworkState.LATENT) { //没链接上
			curator.start();
		}
	}
	
	
	public String getData(String path, String defaultData){
		return ZkUtil.getData(ZookeeperFactory.getInstance(sectionName), path, defaultData);
	}
	
	public boolean setData(String path, String data){
		return ZkUtil.setData(ZookeeperFactory.getInstance(sectionName), path, data);
	}
	
	
	/**
	 * 获取项目名称
	 * @return
	 */
	public String getProjectName(){
		return ZkProperties.getString(sectionName, "project_name");
	}
	
	/**
	 * 创建一个临时的子节点。客户端断开连接会自动删除临时节点
	 */
	public String createTempChildNode(String path, String data, ITempNodeReConnectHandler handler){
		return ZkUtil.createTempChildNode(ZookeeperFactory.getInstance(sectionName), path, data, handler);
	}
	
	/**
	 * 获取某节点下的所有子数据
	 * @param path
	 * @return
	 */
	public Map<String, String> getChildData(String path){
		return ZkUtil.getChildData(ZookeeperFactory.getInstance(sectionName), path);
	}
	
	public void addChildNodeChangeListener(String rootPath, NodeChangedListener listener){
		// A new listener is built on every call and is not kept in the map. The callback must
		// therefore be added before executor, which attaches only the callbacks present at that
		// moment.
		ZKChildNodeListener zkChildNodeListener = new ZKChildNodeListener(rootPath);
		zkChildNodeListener.addListener(listener);
		zkChildNodeListener.executor(ZookeeperFactory.getInstance(sectionName));
		
	}
	
	
	public boolean checkExists(String path){
       return ZkUtil.checkExists(ZookeeperFactory.getInstance(sectionName),path);
	}

	
    /**
     * Manual check: watches the children of /luobin, prints add, update and delete events, and
     * keeps the process alive by sleeping.
     */
    public static void main(String[] args) throws Exception {
       
		getInstance().addChildNodeChangeListener("/luobin", new NodeChangedListener(){

			@Override
			public void add(String path, String data) {
				System.out.println(path);
			}

			@Override
			public void update(String path, String data) {
				System.out.println("-----------------");
			}

			@Override
			public void delete(String path, String data) {
				System.out.println(path);
				System.out.println(data);
			}

			@Override
			public void initData(Map map) {
				
			}

			@Override
			public Object getFirstData() {
				return null;
			}
			
		});
        
		
		Thread.sleep(10000000);
	}


    /**
     * 是否开启使用zk的机制
     * @return
     */
	public static boolean isUsed() {
		return ZkProperties.useZookeeper;
	}
	
	
	
}
