/*
 * Reads log4j properties from a zookeeper node named after the project, then watches that node.
 * load returns null when the node text is empty or cannot be parsed. On success it registers a
 * LogListener, whose reload parses each new text and passes it to LogFactory.reloadConfig.
 */
package com.lorrodor.core.logging.setting.impl;

import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.logging.setting.ILogSettingLoad;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads the log4j settings from the zookeeper node under /lorrodor/log named after the project.
 */
public class LogZkSettingImpl implements ILogSettingLoad{

	@Override
	public Properties load() {
		Properties props = new Properties();
		ZookeeperHelper helper=ZookeeperHelper.getInstance();
		// 使用专门的日志命名空间
		String path = String.format("/lorrodor/log/%s", helper.getProjectName());
		System.out.println(String.format("load from zookeeper path:%s", path));
		// The empty default and an empty node both give null, so LogFactory leaves log4j
		// unconfigured.
		String data = helper.getData(path, "");
		if(data==null||"".equals(data)){
			return null;
		}
		try {
			props.load(new StringReader(data));
			System.out.println(String.format("load log4j  from zookeeper path:%s  setting:%s", path,props.toString()));
			// The listener is registered only after the text parsed, so a node that fails here is
			// not watched.
			LogListener listener = new LogListener();
			helper.addDataListener(path, listener);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		return props;
	}
	
	
	class LogListener implements DataChangedListener{
		@Override
		public void reload(String data) {
			// Empty data is skipped, so clearing the node keeps the last configuration in force.
			if(data!=null&&!"".equals(data)){
				try {
					Properties props = new Properties();
					props.load(new StringReader(data));
					// This is logged before reloadConfig runs, so it goes out under the old
					// settings.
					LogFactory.getLog(LogListener.class).info("reload data props:{}",props.toString());
					LogFactory.reloadConfig(props);
				} catch (IOException e) {
					LogFactory.getLog(LogListener.class).error("reload data err:{}",e);
					e.printStackTrace();
				}
			}
		}
		
	}

}
