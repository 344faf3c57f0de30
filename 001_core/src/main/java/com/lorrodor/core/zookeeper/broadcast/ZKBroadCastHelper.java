/*
 * Dispatches broadcast messages stored in a project's ZooKeeper node to annotated handler methods.
 * listenerBroadCast creates a helper whose build scans com.lorrodor classes marked @BroadCast and
 * maps each @BroadCastHandler method by its type. It then registers the helper on
 * /lorrodor/broadcast/<project>. When that node changes, reload parses the data into a
 * BroadCastMsg and invokes the handler for its type. sendBroadCast writes a message as JSON to
 * another project's node, which triggers that project's listener.
 */
package com.lorrodor.core.zookeeper.broadcast;

import com.alibaba.fastjson.JSON;
import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.AnnotationScan;
import com.lorrodor.core.util.SpringUtil;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * zookeeper广播
 */
public class ZKBroadCastHelper implements DataChangedListener {
	private static Log logger = LogFactory.getLog(ZKBroadCastHelper.class);
	/**
	 * Filled only by build and read by reload; build must finish before the helper is registered,
	 * so no callback sees a partial map.
	 */
	Map<Integer, Handler> map = new HashMap<Integer, Handler>();

	/**
	 * 初始化
	 * */
	public void build() {
		long stime=System.currentTimeMillis();
		AnnotationScan pp = AnnotationScan.getInstance();
		Set<Class<?>> set = pp.getPackageClass("com.lorrodor", BroadCast.class, true);
		logger.info("broadCast scan times:{}", System.currentTimeMillis()-stime);
		for (Class<?> clazz : set) {
			logger.info("scan class {}", clazz.getName());
			
			Object obj = null;
			try {
				Service service = clazz.getAnnotation(Service.class);
				// Classes annotated @Service reuse the Spring bean of that name; others get a
				// fresh instance from the no-argument constructor.
				if (service != null) {
					obj = SpringUtil.getBean(service.value());
				} else {
					obj = clazz.newInstance();
				}
			} catch (InstantiationException e1) {
				// If construction fails, obj stays null and the class's handlers are still
				// registered below with that null target.
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				BroadCastHandler zkbch = method.getAnnotation(BroadCastHandler.class);
				logger.info("scan method:{}  isBroadCastHandler:{}", method.getName(), zkbch);
				if (zkbch != null) {
					Handler handler = new Handler(obj, method, zkbch.param());
					map.put(zkbch.type(), handler);
				}
			}
		}
		logger.info("broadCast end times:{}", System.currentTimeMillis()-stime);
	}

	class Handler {
		Object obj;
		Method method;
		String param;

		public Handler(Object obj, Method method, String param) {
			this.obj = obj;
			this.method = method;
			this.param = param;
		}
	}

	@Override
	public void reload(String data) {
		try{
			BroadCastMsg msg=new BroadCastMsg();
			msg.parse(data);
			
			Handler handler = map.get(msg.getType());
			if (handler != null) {
				try {
					// Each list element becomes one positional argument: a two-element list calls
					// a two-parameter method, and a null list passes no arguments. A count or type
					// mismatch raises IllegalArgumentException, which is printed.
					handler.method.invoke(handler.obj, msg.getMsg()==null?null:msg.getMsg().toArray());
					logger.info("broadcast ok!!");
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			// Parse failures and any other errors end here and are logged without the exception.
			logger.error("broad msg err");
		}
		
	}

	/**
	 * 监听广播
	 */
	public static void listenerBroadCast() {
		logger.info("listenner broadcast start ....");
		ZKBroadCastHelper helper = new ZKBroadCastHelper();
		helper.build();
		/** 注册监听当前项目的广播 **/
		String path = String.format("/lorrodor/broadcast/%s", ZookeeperHelper.getInstance().getProjectName());
		// Registered only after build, so the map is complete before the first change arrives.
		ZookeeperHelper.getInstance().addDataListener(path, helper);
	}

	/**
	 * 发送广播
	 * 
	 * @param msg
	 *            广播消息，以json串写入目标项目的广播节点
	 */
	public static <T> void sendBroadCast(String projectName, BroadCastMsg msg) {
		// Same path format as listenerBroadCast, so a message for project X reaches processes
		// whose project name is X.
		String path = String.format("/lorrodor/broadcast/%s", projectName);
		ZookeeperHelper.getInstance().setData(path, JSON.toJSONString(msg));
	}
}
