/*
 * Loads the database settings for a named configuration as properties.
 */
package com.lorrodor.core.dao.setting;

import java.util.Properties;

public interface IDAOSetting {
	Properties load(String name);
}
