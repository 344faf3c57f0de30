/*
 * Reads MongoDB properties from the file that PropertiesUtil names for the configuration, and
 * returns null when reading fails.
 */
package com.lorrodor.core.dao.setting.impl;

import com.lorrodor.core.dao.setting.IMongoSetting;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

public class MongoFileSettingImpl implements IMongoSetting{
	Log logger = LogFactory.getLog(MongoFileSettingImpl.class);
	@Override
	public Properties load(String name) {
		String config = PropertiesUtil.getMongoConfig(name);
		try {
			// An IOException is logged rather than thrown, so callers must handle a null result.
			Properties pro = PropertiesUtil.getProperties(config);
			return pro;
		} catch (IOException e) {
			logger.error("load mongo err", e);
		}
		return null;
	}

}
