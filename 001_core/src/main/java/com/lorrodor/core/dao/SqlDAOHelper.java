package com.lorrodor.core.dao;

import com.lorrodor.core.dao.setting.DAOSettingFactory;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * One data source per name. The source handed out delegates to the name's current pool, so a
 * reload reaches every holder of it.
 */
public class SqlDAOHelper {

	private static final Log logger = LogFactory.getLog(SqlDAOHelper.class);

	/**
	 * A ConcurrentHashMap, so the unlocked first read in getDataSource can run beside a put.
	 */
	private static final Map<String, DelegatingDataSource> dsMap = new ConcurrentHashMap<String, DelegatingDataSource>();

	private static final AtomicInteger reloads = new AtomicInteger();

	/**
	 * The data source for the name DAOSelector holds on this thread.
	 */
	public static DataSource getDataSource() {
		// DAOSelector must be set on this thread first, because ConcurrentHashMap rejects a null
		// key.
		String name = DAOSelector.getName();
		DelegatingDataSource ds = dsMap.get(name);
		if (ds == null) {
			// The check is repeated under the lock so two threads never build two pools for one
			// name.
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
	 * Builds a new pool for the name from the given settings, under a pool name of its own; the
	 * name's data source uses it from then on. The old pool is destroyed only after that, once its
	 * borrowed connections are back, so a caller gets the old pool or the new one, never a
	 * destroyed one.
	 */
	public static void reloadDatasouce(String name, Properties props) {
		DelegatingDataSource ds = dsMap.get(name);
		// A name not yet in use is skipped and the given props are dropped; its first
		// getDataSource loads settings afresh.
		if (ds != null) {
			DataSource old = ds.getTargetDataSource();
			// The shared counter gives e.g. "main#1", then "main#2", so the new pool never takes
			// the name of the old one still alive.
			ds.setTargetDataSource(DataSourceProvider.getDataSource(name + "#" + reloads.incrementAndGet(), props));
			destroyPool(old);
		}
	}

	/**
	 * Destroys a pool no caller is given any more, once a caller that took it just before has
	 * borrowed from it and all its borrowed connections are back (ten seconds at most); a pool
	 * that never gave a connection has nothing to destroy. UCP is loaded by reflection, as
	 * DataSourcePrivilegedAction does.
	 */
	private static void destroyPool(DataSource pool) {
		try {
			// A target without this method fails here, and nothing is destroyed.
			Method borrowed = pool.getClass().getMethod("getBorrowedConnectionsCount");
			// The count is checked only after each 100 ms sleep. Even an idle pool waits 100 ms,
			// and after 100 sleeps (10 s) the pool is destroyed anyway.
			int waits = 0;
			do {
				Thread.sleep(100);
			} while ((Integer) borrowed.invoke(pool) > 0 && ++waits < 100);
			String poolName = (String) pool.getClass().getMethod("getConnectionPoolName").invoke(pool);
			Class<?> clazz = Class.forName("oracle.ucp.admin.UniversalConnectionPoolManagerImpl", true,
					Thread.currentThread().getContextClassLoader());
			Object manager = clazz.getMethod("getUniversalConnectionPoolManager").invoke(null);
			manager.getClass().getMethod("destroyConnectionPool", String.class).invoke(manager, poolName);
		} catch (Exception e) {
			// Any failure leaves the old pool as it is and is logged only at info.
			logger.info("no started pool to destroy: {}", e.toString());
		}
	}
}
