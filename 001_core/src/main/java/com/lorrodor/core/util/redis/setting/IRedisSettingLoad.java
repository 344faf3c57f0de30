package com.lorrodor.core.util.redis.setting;

import java.util.Properties;

public interface IRedisSettingLoad {
	/**
	 * redis name
	 * @param name
	 * @return
	 */
	public Properties load(String name);
}
