/*
 * Reads database properties from a classpath resource named after the configuration, so name
 * "user" gives "properties/user_config-db.properties".
 */
package com.lorrodor.core.dao.setting.impl;

import com.lorrodor.core.dao.setting.IDAOSetting;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import java.io.InputStream;
import java.util.Properties;

public class DAOFileSettingImpl implements IDAOSetting{
	private static final Log logger = LogFactory.getLog(DAOFileSettingImpl.class);
	
	@Override
	public Properties load(String name) {
		logger.info("load mysql setting from properties file name:{}", name);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream input = null;
		Properties props = null;
		try {
			// 没有上下文类加载器时使用系统类加载器
			if(loader == null){
				input = ClassLoader.getSystemResourceAsStream("properties/" + name + "_config-db.properties");
			}else{
				input = loader.getResourceAsStream("properties/"+name+"_config-db.properties");
			}
			
			// A missing resource leaves props null, so the caller gets null. An exception while
			// reading is printed, and whatever props holds at that point is returned.
			if (input != null) {
				props = new Properties();
				props.load(input);
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return props;
	}

}
