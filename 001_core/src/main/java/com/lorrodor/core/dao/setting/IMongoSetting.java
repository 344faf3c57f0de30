/*
 * Loads the MongoDB settings for a named configuration as properties.
 */
package com.lorrodor.core.dao.setting;

import java.util.Properties;

public interface IMongoSetting {
	Properties load(String name);
}
