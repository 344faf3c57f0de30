/*
 * Collects JSON objects from send into a bounded queue and delivers them in batches to every
 * registered observer. Each worker drains the queue into its own batch. It flushes when the batch
 * reaches maxSize, or when maxWait ms have passed since the last flush by any worker, because
 * lastExecLong is shared. A full queue either blocks the sender (MODEL_WAIT) or drops the object
 * (any other model).
 */
package com.lorrodor.core.observer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DefaultSubject implements Subject<JSONObject> {
	
	private static Logger log = Logger.getLogger(DefaultSubject.class);
	private final int maxSize;
	private final int model;
	public static final int MODEL_IGNORE = 2;
	public static final int MODEL_WAIT = 1;
	private long lastExecLong = 0L;
	private int maxWait = 5000;
	LinkedBlockingQueue<JSONObject> queue;
	/**
	 * 
	 * @param maxSize 创建queue最大容量
	 * @param model 当queue超过maxSize后的模式
	 * @param maxWait 最长提交间隔
	 * @param maxThread 最大线程
	 */
	private DefaultSubject(int maxSize,int model,int maxWait,int maxThread){
		if(maxWait>0){
			this.maxWait = maxWait;
		}
		this.maxSize = maxSize;
		this.model = model;
		this.queue =  new LinkedBlockingQueue<JSONObject>(maxSize);
		this.lastExecLong = System.currentTimeMillis();
		// Workers start inside the constructor and loop forever; a maxThread of 0 leaves the queue
		// with no consumer.
		for(int i=0;i<maxThread;i++){
			(new Thread(new ProductThread(i))).start();
		}
	}
	/**
	 *  创建实例
	 * @param maxSize 创建queue最大容量
	 * @param model 当queue超过maxSize后的模式
	 * @param maxWait 最长提交间隔
	 * @param maxThread 最大线程
	 * @return
	 */
	public static Subject newInstance(int maxSize,int model,int maxWait,int maxThread){
		return new DefaultSubject(maxSize,model,maxWait,maxThread);
	}
	
	public static Subject newInstance(){
		return newInstance(500,MODEL_WAIT,0,1);
	}
	
	List<ObServer> obServerList = new ArrayList<ObServer>();
	@Override
	public void addObServer(ObServer obServer) {
		obServerList.add(obServer);
	}
	
	
	
	@Override
	public void send(JSONObject jsonObject) {
		log.debug(String.format("send:%s", jsonObject));
		// offer fails only while maxSize objects are waiting; MODEL_WAIT then blocks in put until
		// a worker takes one.
		if(!queue.offer(jsonObject)){
			
			if(model==MODEL_WAIT){
				try {
					queue.put(jsonObject);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}else{
				log.info("ignore:"+jsonObject);
			}
			
		}
	}
	
	
	class ProductThread implements Runnable{
		private final String THREAD_NAME ="subjectThread%s";
		private JSONArray array = new JSONArray();
		private String name ;
		public ProductThread(int i){
			name = String.format(THREAD_NAME,i);
		}
		@Override
		public void run() {
			// Any exception from exec is discarded, and the loop continues.
			while (true) {
				try {
					exec();
				} catch (Exception e) {
				}
			}
		}
		
		public void exec(){
			
			long execTime = lastExecLong+maxWait;
			long currTime = System.currentTimeMillis();
			
			try {
				
				// Waits only until the shared deadline. With maxWait 5000 and the last flush at
				// t=0, a poll at t=3000 waits up to 2000 ms. A deadline already past makes poll
				// return at once.
				JSONObject obj = queue.poll(execTime-currTime, TimeUnit.MILLISECONDS);
				if(obj!=null){
					array.add(obj);
					log.debug(String.format("%s size：%s", name,array.size()));
				}else{
					handle();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(array.size()>=maxSize){
				handle();
			}
		}
		
		private void handle(){
			try {
				int size = array.size();
				
				if(size<=0){
					return;
				}
				long l  = System.currentTimeMillis();
				for (ObServer s : obServerList) {
					// Every observer receives the same array. The worker then starts a new one, so
					// observers still working asynchronously keep the old batch free of later
					// adds.
					s.start(array);
				}
				array = new JSONArray();
				log.info(String.format("%s handle size:%s run time:%s", name,size,System.currentTimeMillis()-l));
			} finally {
				// Resets the shared deadline even when the batch was empty, so the next poll waits
				// a full maxWait.
				lastExecLong = System.currentTimeMillis();
			}
		}
	}
}
