/*
 * Loads project configuration files from /lorrodor/classpath/<project>/<config>.
 * getCacheAndWatchProperties loads each key once and caches it. With watch set, it registers one
 * PropertiesDataChangeListener per key, which updates that same Properties object in place, so
 * callers holding it see later changes. getAndWatchProperties skips the cache and loads again on
 * every call, registering the caller's listener each time.
 */
package com.lorrodor.core.zookeeper.pro;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Zk配置加载辅助类
 */
public class ZkPropertiesHelper {
	private static final Log logger = LogFactory.getLog(ZkPropertiesHelper.class);
	/**
	 * Keyed by "project_config", e.g. "app_db.properties". The maps are synchronized, so lookups
	 * outside the lock see whole puts.
	 */
	private static final Map<String, Properties> cache_map = Collections.synchronizedMap(new HashMap<String, Properties>());
	/**
	 * Tracks which keys already have a reload listener, so a key is registered at most once.
	 */
	private static final Map<String, PropertiesDataChangeListener> cache_watch_map = Collections.synchronizedMap(new HashMap<String, PropertiesDataChangeListener>());

	public static Properties getCacheAndWatchProperties(String config_name, boolean watch) {
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String projectName = helper.getProjectName();
		String key = String.format("%s_%s", projectName, config_name);
		Properties props = cache_map.get(key);
		String path = String.format("/lorrodor/classpath/%s/%s", projectName, config_name);
		if (props == null) {
			// The second lookup under the lock stops two threads that both saw null from loading
			// and putting twice.
			synchronized (cache_map) {
				props = cache_map.get(key);
				if (props == null) {
					props = ZookeeperLoadproperties.loadFirst(path, props);
					cache_map.put(key, props);
				}
			}
		}
		if (watch) {
			PropertiesDataChangeListener listener = cache_watch_map.get(key);
			if (listener == null) {
				synchronized (cache_watch_map) {
					if (!cache_watch_map.containsKey(key)) {
						// The listener wraps the cached instance itself, so reloads change the
						// object already returned to callers.
						listener = new PropertiesDataChangeListener(props);
						ZookeeperHelper.getInstance().addDataListener(path, listener);
						cache_watch_map.put(key, listener);
					}
				}
			}
		}
		return props;
	}

	/**
	 * 获取指定配置并监听目标路径，发生改变后调用注册的监听器
	 * */
	public static Properties getAndWatchProperties(String config_name, DataChangedListener listener) {
		Properties props = null;
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String projectName = helper.getProjectName();
		String path = String.format("/lorrodor/classpath/%s/%s", projectName, config_name);
		// A fresh load per call; nothing here is cached.
		props = ZookeeperLoadproperties.loadFirst(path, props);
		if (listener != null) {
			// Each call adds another registration for this path.
			helper.addDataListener(path, listener);
		}
		return props;
	}
}
