package com.lorrodor.core.logging;

import com.lorrodor.core.logging.setting.LogSettingFactory;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.LoggerFactory;

/**
 * Every logger handed out here is backed by slf4j. log4j is configured from the loaded settings
 * once, when the first logger is asked for. No lock is held while they load: loading them from
 * zookeeper asks for loggers too, maybe on other threads, and those must not wait for it.
 */
public abstract class LogFactory {

	private static final AtomicBoolean configured = new AtomicBoolean();

	private static void configure(){
		if (configured.compareAndSet(false, true)){
			Properties pro = LogSettingFactory.getILogPropertiesLoad().load();
			// A null result leaves log4j with whatever configuration it already found.
			if (pro!=null){
				PropertyConfigurator.configure(pro);
			}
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
		configure();
		return new LogAdapter(LoggerFactory.getLogger(moduleName));
	}
	
	public static Log getLog(Class<?> clazz){
		configure();
		return new LogAdapter(LoggerFactory.getLogger(clazz));
	}
}
