/*
 * Loads configuration stored under per-project nodes, using the Properties or INI form, through
 * ZookeeperHelper and ZookeeperLoadproperties. The node path and cache key both come from the
 * helper's project name plus the config name. Each form keeps two synchronized static maps, one
 * caching the loaded object and one recording the change listener registered for it. The listener
 * is registered at most once per key.
 */
package com.lorrodor.core.zookeeper.pro;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ZkPropertiesHelper {
	private static final Log logger = LogFactory.getLog(ZkPropertiesHelper.class);

	/**
	 * Keyed by projectName_config, e.g. project "shop" and config "db.properties" give
	 * "shop_db.properties".
	 */
	private static final Map<String , Properties> cache_map = Collections.synchronizedMap(new HashMap<String , Properties>());
	/**
	 * Holds the registered listener per key so a second watch request for the same key does not
	 * add another one to the node.
	 */
	private static final Map<String , PropertiesDataChangeListener> cache_watch_map = Collections.synchronizedMap(new HashMap<String , PropertiesDataChangeListener>());
	
	public static Properties getCacheAndWatchProperties( String config_name, boolean watch ){
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String projectName = helper.getProjectName();
		String key = String.format("%s_%s",projectName, config_name );
		
		Properties props = cache_map.get(key);
		String path = String.format("/lorrodor/classpath/%s/%s", projectName ,config_name );
		//首次加载
		if( props == null ){ 
			synchronized (cache_map) {
				props = cache_map.get(key);
				if( props == null ){ 
					// props is null here, so loadFirst is given no existing Properties object.
					props  = ZookeeperLoadproperties.loadFirst( path , props  );
					cache_map.put(key, props);
				}
			}
		}
		
		//watch监听
		if( watch ){
			PropertiesDataChangeListener listener = cache_watch_map.get(key);
			if( listener == null ){
				synchronized (cache_watch_map) {
					// Re-checks under the lock, because another thread may have registered the
					// listener after the unlocked get.
					if( !cache_watch_map.containsKey(key) ){
						// The listener is given the cached instance, so it is tied to the object
						// every caller of this key receives.
						listener = new PropertiesDataChangeListener(props);
						ZookeeperHelper.getInstance().addDataListener( path , listener);
						cache_watch_map.put(key, listener);
					}
				}
			}
		}
		
		return props;
	}
	
	/**
	 * Unlike the cached variant, each call loads the node anew and registers the given listener
	 * again; a null listener means no watch.
	 */
	public static Properties getAndWatchProperties( String config_name, DataChangedListener listener ){
		Properties props = null;
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String projectName = helper.getProjectName();
		String path = String.format("/lorrodor/classpath/%s/%s", projectName ,config_name );
		props  = ZookeeperLoadproperties.loadFirst( path , props );
		if( listener != null ){
			helper.addDataListener( path , listener );
		}
		return props;
	}
	
    public static boolean checkExists( String config_name ) {
        ZookeeperHelper helper = ZookeeperHelper.getInstance();
        String projectName = helper.getProjectName();
        String path = String.format( "/lorrodor/classpath/%s/%s", projectName,config_name );
        return helper.checkExists( path );
    }
	
	private static final Map<String , INIConfiguration> cache_ini_map = Collections.synchronizedMap(new HashMap<String , INIConfiguration>());
	private static final Map<String , IniDataChangeListener> cache_ini_watch_map = Collections.synchronizedMap(new HashMap<String , IniDataChangeListener>());
	/**
	 * Same flow as getCacheAndWatchProperties, but for INI data, using its own cache and listener
	 * maps.
	 */
	public static INIConfiguration getCacheAndWatchConfig( String config_name, boolean watch ){
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String projectName = helper.getProjectName();
		String key = String.format("%s_%s",projectName, config_name );
		
		INIConfiguration ini = cache_ini_map.get(key);
		String path = String.format("/lorrodor/classpath/%s/%s", projectName ,config_name );
		//首次加载
		if( ini == null ){ 
			synchronized (cache_ini_map) {
				ini = cache_ini_map.get(key);
				if( ini == null ){ 
					ini  = ZookeeperLoadproperties.loadFirstIni( path   );
					cache_ini_map.put(key, ini);
				}
			}
		}
		
		//watch监听
		if( watch ){
			IniDataChangeListener listener = cache_ini_watch_map.get(key);
			if( listener == null ){
				synchronized (cache_ini_watch_map) {
					if( !cache_ini_watch_map.containsKey(key) ){
						// IniDataChangeListener re-reads updates into this cached object, so the
						// returned reference reflects node changes.
						listener = new IniDataChangeListener(ini);
						ZookeeperHelper.getInstance().addDataListener( path , listener);
						cache_ini_watch_map.put(key, listener);
					}
				}
			}
		}
		return ini;
	}
	
}
