/*
 * Holds the results that callbacks hand in and lets a reader wait for them. generateResponse wraps
 * a value and queues it, and getResponse takes the oldest one, waiting at most the timeout, so
 * values are read in the order they arrived.
 */
package com.lorrodor.core.util.rpc.async;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 异步回调结果队列，按超时时间等待回调结果
 */
public class Queable {
	
	private Log logger = LogFactory.getLog(Queable.class);
	
	/**
	 * Milliseconds passed to poll; at zero, getResponse does not wait and returns null if nothing
	 * has arrived yet.
	 */
	private long timeout = 0;
	
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	private BlockingQueue<RPCAsyncResponse<?>> callBackResponses = new LinkedBlockingQueue<RPCAsyncResponse<?>>();

	protected void clean() {
		callBackResponses.clear();
	}
	
	/**
	 * 产生异步请求结果
	 * @param data 异步对象
	 * @return
	 */
	protected RPCAsyncResponse<?> generateResponse(Object data) {
		RPCAsyncResponse response = new RPCAsyncResponse();
		response.setData(data);
		callBackResponses.add(response);
		return response;
	}

	protected RPCAsyncResponse getResponse() {
		try {
			RPCAsyncResponse<?> response = callBackResponses.poll(timeout, TimeUnit.MILLISECONDS);
			if(response!=null){
				return response;
			}else{
				logger.error("read sync time out");
			}
		} catch (InterruptedException e) {
			logger.error(e);
		}
		return null;
	}
}
