/*
 * Thread pool that tracks which tasks are running and reports each finished task to one optional
 * callback. beforeExecute adds the task to workNowQueue just before it runs, and afterExecute
 * removes it and then calls the callback. As a result, getWorkNowQueue lists tasks in progress,
 * not waiting ones.
 */
package com.lorrodor.core.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SubThreadPoolExecutor extends ThreadPoolExecutor
{
	private IThreadCallBack itCasllBack;
	
	  

	public SubThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
	
	
	
	public   static SubThreadPoolExecutor newSubThreadPoolExecutor(int corePoolSize){
		
		  LinkedBlockingQueue<Runnable> lQueue = new LinkedBlockingQueue<Runnable>();
		  // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in
		  // the queue instead of starting more threads.
		  return new SubThreadPoolExecutor(corePoolSize, corePoolSize, 0L, TimeUnit.MINUTES, lQueue);

		
	}
	
	
	private  BlockingQueue<Runnable> workNowQueue = new LinkedBlockingQueue<Runnable>();
	

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);		
		// Removal comes before the callback, so the callback never sees its own task in
		// workNowQueue.
		workNowQueue.remove(r);
		if(itCasllBack != null)
		{
			itCasllBack.callBack(r, t);
		}
	}
	
	/**
	 * Only one callback is held; a later call replaces the earlier one.
	 */
	public void onAfterExecute(IThreadCallBack itCasllBack)
	{
		this.itCasllBack = itCasllBack;
	}
	
	
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		workNowQueue.add(r);
	}
	
	
	
	public BlockingQueue<Runnable> getWorkNowQueue() {
		return workNowQueue;
	}



	public static interface IThreadCallBack
	{
		public void callBack(Runnable r, Throwable t);
	}

}
