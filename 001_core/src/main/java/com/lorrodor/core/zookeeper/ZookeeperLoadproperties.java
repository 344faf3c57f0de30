/*
 * Reads Properties text from a ZooKeeper node through ZookeeperHelper. load then overlays the
 * child node named after the local project name, so project keys replace base keys of the same
 * name. loadFirst reads only the base node, and loadFirstIni parses the base node as INI.
 */
package com.lorrodor.core.zookeeper;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.INIConfiguration;

import java.io.StringReader;
import java.util.Properties;

public class ZookeeperLoadproperties {
	
	private static final Log logger = LogFactory.getLog(ZookeeperLoadproperties.class);
	
	public static Properties load(String defPath,Properties props){
		// A caller's Properties is filled in place; null starts a new one.
		if(props == null){
			props = new Properties();
		}
		ZookeeperHelper helper = ZookeeperHelper.getInstance();
		String data = helper.getData(defPath,"");
		// A missing or empty node returns props unchanged, while unparsable data returns null.
		if(data == null || "".equals(data)){
			return props;
		}
		try {
			props.load(new StringReader(data));
			logger.info("load  from zookeeper path:{}  setting:{}",defPath,props.toString());
		} catch (Exception e) {
			logger.error("parse redis_basic err", e);
			return null;
		}
		// project-specific settings override the defaults
		String projectName = helper.getProjectName();
		// For defPath /lorrodor/rpc/client/order and project "shop" this is
		// /lorrodor/rpc/client/order/shop.
		String dymamicpath = defPath + "/" + projectName;
		try {
			if(projectName == null || "".equals(projectName)){
				logger.info("no dynamic node from zookeeper path:{}",dymamicpath);
			}else{
				data = helper.getData(dymamicpath,"");
				if(data == null || "".equals(data)){
					// An empty project node keeps the base settings as they are.
					return props;
				}
				try {
					props.load(new StringReader(data));
					logger.info("load  dynamic from zookeeper path:{}  setting:{}",dymamicpath,props.toString());
				} catch (Exception e) {
					// A bad project node is only logged, and the settings loaded so far are
					// returned.
					logger.error(String.format("parse dynamic err path:%s", dymamicpath), e);
				}
			}
		}catch (Exception e){
			// Any other failure, such as reading the project name or node, is logged at info level
			// and the base settings are still returned.
			logger.info("no dynamic node from zookeeper path:{}",dymamicpath);
		}
		return props;
	}

    public static Properties loadFirst(String defPath,Properties props){
        if(props == null){
            props = new Properties();
        }
        ZookeeperHelper helper = ZookeeperHelper.getInstance();
        String data = helper.getData(defPath,"");
        if(data == null || "".equals(data)){
            return props;
        }
        try {
            props.load(new StringReader(data));
            logger.info("load  from zookeeper path:{}  setting:{}",defPath,props.toString());
        } catch (Exception e) {
            logger.error("parse redis_basic err", e);
            return null;
        }
        return props;
    }

    public static INIConfiguration loadFirstIni(String defPath){
        INIConfiguration ini = new INIConfiguration();
        ZookeeperHelper helper = ZookeeperHelper.getInstance();
        String data = helper.getData(defPath,"");
        // An empty node gives an empty configuration; a parse error gives null.
        if(data == null || "".equals(data)){
            return ini;
        }
        try {
            ini.read(new StringReader(data));
            logger.info("load  from zookeeper path:{}  setting:{}",defPath,ini.toString());
        } catch (Exception e) {
            logger.error("parse ini_basic err", e);
            return null;
        }
        return ini;
    }
	
	
}
