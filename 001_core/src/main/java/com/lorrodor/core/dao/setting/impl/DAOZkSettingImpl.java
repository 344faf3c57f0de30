/*
 * Loads database properties from the ZooKeeper node /lorrodor/mysql/<name>, starting from built-in
 * pool defaults. It also registers a listener that rebuilds the named data source from the node's
 * new text whenever the node changes.
 */
package com.lorrodor.core.dao.setting.impl;

import com.lorrodor.core.dao.SqlDAOHelper;
import com.lorrodor.core.dao.setting.IDAOSetting;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.io.StringReader;
import java.util.Properties;

public class DAOZkSettingImpl implements IDAOSetting {
	private static final Log logger = LogFactory.getLog(DAOZkSettingImpl.class);

	/**
	 * Kept so the listener can pass the configuration name to SqlDAOHelper on reload.
	 */
	private String name;

	@Override
	public Properties load(String name) {
		logger.info("load mysql setting from zookeeper name:{}", name);
		this.name = name;
		
		// These defaults are handed to the node loader as the base set. On reload only the node's
		// text is used, without these defaults.
		Properties props = new Properties();
		props.setProperty("maxPoolSize", "8");
		props.setProperty("minPoolSize", "3");
		props.setProperty("initialPoolSize", "2");
		props.setProperty("SQLForValidateConnection", "select 1");
		props.setProperty("validateConnectionOnBorrow", "false");
		props.setProperty("maxStatements", "20");
		props.setProperty("maxConnectionReuseTime", "10800");
		
		String defPath = String.format("/lorrodor/mysql/%s", name);
		props = ZookeeperLoadproperties.load(defPath, props);
		// A later change of the node rebuilds the pool.
		ZookeeperHelper.getInstance().addDataListener(defPath, new DAOZookeeperListener());

		return props;
	}

	class DAOZookeeperListener implements DataChangedListener {
		@Override
		public void reload(String data) {
			logger.info("Zookeeper node change name:{} data:{}", name, data);
			Properties props = new Properties();
			try {
				// The node data is parsed as properties text. A parse or reload error is logged
				// and not rethrown.
				props.load(new StringReader(data));

				SqlDAOHelper.reloadDatasouce(name, props);
			} catch (Exception e) {
				logger.error("parse mysql_basic err", e);
			}
		}
	}

}
