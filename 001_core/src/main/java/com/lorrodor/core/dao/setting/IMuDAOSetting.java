/*
 * Loads the multi-source settings for a name as an INI configuration, whose sections become data
 * sources.
 */
package com.lorrodor.core.dao.setting;

import com.lorrodor.core.util.INIConfiguration;

public interface IMuDAOSetting {
	INIConfiguration load(String name);
}
