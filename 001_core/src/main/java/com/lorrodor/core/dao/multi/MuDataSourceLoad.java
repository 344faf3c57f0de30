/*
 * Builds and caches, per configuration name, a map of data sources keyed by section name. The
 * first request for a name loads its INI settings, creates one data source per section and stores
 * the map. Later requests return the cached map without loading again.
 */
package com.lorrodor.core.dao.multi;

import com.lorrodor.core.dao.DataSourceProvider;
import com.lorrodor.core.dao.setting.DAOSettingFactory;
import com.lorrodor.core.dao.setting.IMuDAOSetting;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.util.MapUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类负责多源的实例化
 *
 */
public abstract class MuDataSourceLoad {
	private static final Log logger = LogFactory.getLog(MuDataSourceLoad.class);
	
	/**
	 * Keyed by configuration name. Each inner map is put once by load and is not changed
	 * afterwards by the shown code.
	 */
	private static final Map<String, Map<String, javax.sql.DataSource>> dsPools = new ConcurrentHashMap<String, Map<String, javax.sql.DataSource>>();

	private static final String dataSource_name = "%s_%s";
	
	public static Map<String, javax.sql.DataSource> getDataSources(String name) {
		return getDataSource(name);
	}

	public static Map<String, javax.sql.DataSource> getDataSource(String name) {
		Map<String, javax.sql.DataSource> ds = dsPools.get(name);
		
		if (ds != null) {
			return ds;
		}
		// The second lookup under the lock keeps two threads that both missed the first check from
		// loading the same name twice.
		synchronized (dsPools) {
			ds = dsPools.get(name);
			if (ds != null) {
				return ds;
			}
			load(name);
			ds = dsPools.get(name);
		}
		return ds;
	}
	
	private static void load(String name) {
		Map<String, javax.sql.DataSource> muDs = new HashMap<String, javax.sql.DataSource>();
		IMuDAOSetting setting = DAOSettingFactory.getIMuDAOSetting();
		INIConfiguration config = setting.load(name);
		Map<String, Map<String, String>> map = config.getAllSection();
		Set<Map.Entry<String, Map<String, String>>> set = map.entrySet();
		for (Map.Entry<String, Map<String, String>> entry : set) {
			// Each pool is named "<config>_<section>", so config "trade" with section "master"
			// gives "trade_master". The map keeps the bare section name as its key.
			String key = entry.getKey();
			Map<String, String> value = entry.getValue();
			// 实例化datasource
			javax.sql.DataSource ds = DataSourceProvider.getDataSource(String.format(dataSource_name, name, key), MapUtil.castToProperties(value));
			muDs.put(key, ds);
		}
		dsPools.put(name, muDs);
	}
	
}
