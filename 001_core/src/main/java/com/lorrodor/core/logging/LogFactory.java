package com.lorrodor.core.logging;

import com.lorrodor.core.logging.setting.LogSettingFactory;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.LoggerFactory;

/**
 * Every logger handed out here is backed by slf4j. The static block configures log4j from the
 * loaded settings once, before the first logger is created.
 */
public abstract class LogFactory {

	static{
		Properties pro = LogSettingFactory.getILogPropertiesLoad().load();
		// A null result leaves log4j with whatever configuration it already found.
		if (pro!=null){
			PropertyConfigurator.configure(pro);
		}
	}
	
	/**
	 * Applies a new log4j configuration at runtime; a null argument is ignored.
	 */
	public static void reloadConfig(Properties props){
		if(props!=null){
			PropertyConfigurator.configure(props);
		}
	}
	

	public static Log getLog(String moduleName){
		return new LogAdapter(LoggerFactory.getLogger(moduleName));
	}
	
	public static Log getLog(Class<?> clazz){
		return new LogAdapter(LoggerFactory.getLogger(clazz));
	}
}
