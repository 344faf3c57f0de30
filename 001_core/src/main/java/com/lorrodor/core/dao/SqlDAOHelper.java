package com.lorrodor.core.dao;

import com.lorrodor.core.dao.setting.DAOSettingFactory;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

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

	private static final Log logger = LogFactory.getLog(SqlDAOHelper.class);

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
	 * then on. The new pool is made before the old one is destroyed, so callers meet no pool for
	 * as short a time as can be.
	 */
	public static void reloadDatasouce(String name, Properties props) {
		DelegatingDataSource ds = dsMap.get(name);
		if (ds != null) {
			DataSource next = DataSourceProvider.getDataSource(name, props);
			destroyPool(name);
			ds.setTargetDataSource(next);
		}
	}

	/**
	 * Frees the pool's name for the new pool; a pool that never gave a connection has nothing to
	 * free. UCP is loaded by reflection, as DataSourcePrivilegedAction does.
	 */
	private static void destroyPool(String name) {
		try {
			Class<?> clazz = Class.forName("oracle.ucp.admin.UniversalConnectionPoolManagerImpl", true,
					Thread.currentThread().getContextClassLoader());
			Object manager = clazz.getMethod("getUniversalConnectionPoolManager").invoke(null);
			manager.getClass().getMethod("destroyConnectionPool", String.class).invoke(manager, name);
		} catch (Exception e) {
			logger.info("no started pool {} to destroy: {}", name, e.toString());
		}
	}
}
