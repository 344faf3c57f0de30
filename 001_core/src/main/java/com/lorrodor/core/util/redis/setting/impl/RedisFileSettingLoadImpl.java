package com.lorrodor.core.util.redis.setting.impl;

import com.lorrodor.core.util.PropertiesUtil;
import com.lorrodor.core.util.redis.setting.IRedisSettingLoad;

import java.io.IOException;
import java.util.Properties;

public class RedisFileSettingLoadImpl implements IRedisSettingLoad {

	@Override
	public Properties load(String name) {
		// The name argument is ignored, so every name gets the settings from this one file.
		try {
			Properties pro = PropertiesUtil.getProperties("properties/redis.properties");
			return pro;
		} catch (IOException e) {
			// On IOException the caller gets null instead of an exception.
			e.printStackTrace();
			return null;
		}
	}
	
}
