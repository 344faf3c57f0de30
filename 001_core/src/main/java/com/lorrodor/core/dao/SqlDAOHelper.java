package com.lorrodor.core.dao;

import com.lorrodor.core.dao.setting.DAOSettingFactory;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * One data source per name. The source handed out delegates to the name's current pool, so a
 * reload reaches every holder of it.
 */
public class SqlDAOHelper {

	private static final Map<String, DelegatingDataSource> dsMap = new ConcurrentHashMap<String, DelegatingDataSource>();

	/**
	 * The data source for the name DAOSelector holds on this thread.
	 */
	public static DataSource getDataSource() {
		String name = DAOSelector.getName();
		DelegatingDataSource ds = dsMap.get(name);
		if (ds == null) {
			synchronized (dsMap) {
				ds = dsMap.get(name);
				if (ds == null) {
					Properties props = DAOSettingFactory.getIDAOSetting().load(name);
					ds = new DelegatingDataSource(DataSourceProvider.getDataSource(name, props));
					dsMap.put(name, ds);
				}
			}
		}
		return ds;
	}

	/**
	 * Builds a new pool for the name from the given settings; the name's data source uses it from
	 * then on.
	 */
	public static void reloadDatasouce(String name, Properties props) {
		DelegatingDataSource ds = dsMap.get(name);
		if (ds != null) {
			ds.setTargetDataSource(DataSourceProvider.getDataSource(name, props));
		}
	}
}
