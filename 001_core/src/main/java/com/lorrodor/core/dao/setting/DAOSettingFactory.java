/*
 * Each call creates a new loader, so the choice between zookeeper and file loaders follows
 * LogSettingFactory.useZookeeper at the moment of the call.
 */
package com.lorrodor.core.dao.setting;

import com.lorrodor.core.dao.setting.impl.DAOFileSettingImpl;
import com.lorrodor.core.dao.setting.impl.DAOZkSettingImpl;
import com.lorrodor.core.dao.setting.impl.MongoFileSettingImpl;
import com.lorrodor.core.dao.setting.impl.MongoZkSettingImpl;
import com.lorrodor.core.dao.setting.impl.MuDAOZkSettingImpl;
import com.lorrodor.core.logging.setting.LogSettingFactory;

/**
 * Gives the settings loaders for zookeeper when it is in use, else the file ones.
 */
public class DAOSettingFactory {

	public static IDAOSetting getIDAOSetting() {
		return LogSettingFactory.useZookeeper() ? new DAOZkSettingImpl() : new DAOFileSettingImpl();
	}

	public static IMongoSetting getIMongoSetting() {
		return LogSettingFactory.useZookeeper() ? new MongoZkSettingImpl() : new MongoFileSettingImpl();
	}

	/**
	 * Only the zookeeper loader exists for this kind, whatever useZookeeper returns.
	 */
	public static IMuDAOSetting getIMuDAOSetting() {
		return new MuDAOZkSettingImpl();
	}
}
