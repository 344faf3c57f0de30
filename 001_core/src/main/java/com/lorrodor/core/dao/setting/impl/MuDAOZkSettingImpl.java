/*
 * Loads the multi-source INI settings for a name from ZooKeeper, and MuDataSourceLoad turns each
 * section of them into a data source.
 */
package com.lorrodor.core.dao.setting.impl;

import com.lorrodor.core.dao.setting.IMuDAOSetting;
import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;

public class MuDAOZkSettingImpl implements IMuDAOSetting {

	@Override
	public INIConfiguration load(String name) {
		// Node path, e.g. "/lorrodor/mysql/multi/trade" for name "trade".
		String defPath = String.format("/lorrodor/mysql/multi/%s", name);
		return ZookeeperLoadproperties.loadFirstIni(defPath);
		
	}

}
