/*
 * Source of log4j settings; LogFactory treats a null result as none.
 */
package com.lorrodor.core.logging.setting;

import java.util.Properties;

public interface ILogSettingLoad {
	/**
	 * 加载配置
	 * @return
	 */
	public Properties load();

}
