/*
 * Processes a batch of JSON objects in the background. start queues one task on a shared cached
 * thread pool and returns at once, and that task passes each element to the subclass's handle. A
 * failing element is counted, and its JSON is kept.
 */
package com.lorrodor.core.observer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public abstract class AbstractObServer implements ObServer {

	private static Logger log = Logger.getLogger(AbstractObServer.class);

	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	/**
	 * 变更启动
	 * 
	 * @param array
	 */
	@Override
	public void start(final JSONArray array) {
		final ObServer ser = this;
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int size = array.size();
				int errorNum = 0;
				StringBuilder errorJson = new StringBuilder();
				long l=System.currentTimeMillis();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					try {
						ser.handle(jsonObject);
					} catch (Exception e) {
						errorNum++;
						// Failed entries are joined with no separator and logged only at debug
						// level, after the summary line.
						errorJson.append(jsonObject.toJSONString());
					}
				}
				log.info(String.format("%s size:%s error:%s run time:%s", getName(),size,errorNum, System.currentTimeMillis() - l));
				log.debug(errorJson.toString());
			}
		});
	}
}
