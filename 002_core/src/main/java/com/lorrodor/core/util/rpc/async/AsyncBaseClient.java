package com.lorrodor.core.util.rpc.async;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.rpc.Builder;
import com.lorrodor.core.util.rpc.Response;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 异步client的封装
 * thrift异步client的大致使用流程：
 * 1、创建方法回调MethodCallback
 * 2、调用方法，MethodCallback中设置异步返回内容
 * 3、处理回调内容，对结果进行分析和处理
 * 
 * 使用方法：
 * 1、清空连接列表
 * 2、获取连接
 * 3、生成异步请求结果构造
 * 4、通过同步或异步方式填充请求构造
 * 5、清空
 *
 */
public abstract class AsyncBaseClient<T> {

	/**
	 * Log, result queue and connection queue are per instance, but the queues hold separate state
	 * for each calling thread.
	 */
	Log logger = LogFactory.getLog(AsyncBaseClient.class);

	//每个线程中对应的 RPCResponse 容器
	private ThreadLocal<Queue<Response<?>>> resList=new ThreadLocal<Queue<Response<?>>>();

	//每个线程中对应的 RPCConnect 容器
	private ThreadLocal<Queue<RPCAsyncConnection<T>>> connList=new ThreadLocal<Queue<RPCAsyncConnection<T>>>();
	
	/**<p>生成异步连接，异步实现类需要继承实现</p>*/
	public abstract RPCAsyncConnection makeConn();
	/**<p>归还连接池，异步实现类需要继承实现</p>*/
	public abstract void returnConn(RPCAsyncConnection rpcConnection);
	
	/**
	 * 获取异步结果容器
	 * @param builder TBase类
	 * @return	异步请求结果构造
	 */
	public Response getResponse(Builder builder) {
		//生成结果辅助类
		Response res = new Response(builder);
		// Responses queue per thread in call order, and sync pairs the nth response with the nth
		// connection. Each request must call getConn and getResponse in the same order.
		Queue<Response<?>> queue = resList.get();
		if(queue==null){
			//初始化，提交future队列
			queue = new LinkedList<Response<?>>();
			resList.set(queue);
		}
		queue.add(res);
		return res;
	}
	
	/**
	 * 获取连接
	 * @return 连接
	 */
	public RPCAsyncConnection<T> getConn(){
		// The connection is tracked in this thread's queue only. It must be released by sync or
		// destroyConn on the same thread.
		RPCAsyncConnection<T> conn=this.makeConn();
		Queue<RPCAsyncConnection<T>> list = connList.get();
		if(list==null){
			list = new LinkedList<RPCAsyncConnection<T>>();
			connList.set(list);
		}
		list.add(conn);
		return conn;
	}
	
	/**
	 * 销毁连接
	 */
	public void destroyConn(){
		try {
			Queue<RPCAsyncConnection<T>> list = connList.get();
			Queue<Response<?>> queue = resList.get();
			
			if(list!=null && list.size()>0){
				RPCAsyncConnection conn = null;
				// Connections go back without reading results, not idle since a call may still be
				// pending, and any queued responses are dropped.
				while((conn = list.poll()) != null){
					conn.setIdle(false);
					this.returnConn(conn);
				}
			}
			if(list!=null){
				list.clear();
			}
			if(queue!=null){
				queue.clear();
			}
			// Removing the entries keeps stale queues from reaching the next task run on a pooled
			// thread.
			connList.remove();		
			resList.remove();	
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**<p>
	 * 异步转同步，等待各连接的回调结果并填充到对应的结果构造中
	 * 内部方法完成对connection和future的回收处理
	 * </p>*/
	public void sync(){
		try {
			Queue<RPCAsyncConnection<T>> list = connList.get();
			Queue<Response<?>> queue = resList.get();
			
			if(list!=null && list.size()>0){
				RPCAsyncConnection conn = null;
				// Reads run one after another, each waiting up to maxWait. For example, three
				// connections at 500 ms can block for 1500 ms.
				while((conn = list.poll()) != null){
					Response res = null;
					try {
						res = queue.poll();
						if (res != null) {
							Object obj = conn.getMethodCallback().getResult();
							// After a timeout obj is null, the response stays without data and the
							// connection, whose call may still be pending, is not idle. After
							// onError obj is the exception, which the catch below handles.
							if(obj instanceof Exception){
								throw (Exception) obj;
							}
							if(obj!=null){
								// obj is the Thrift method call object. Its getResult returns the
								// decoded value or throws the server's declared exception, which
								// the catch below handles.
								Method method = obj.getClass().getMethod("getResult", null);
								Object result = method.invoke(obj, null);
								res.setData(result);
							}else{
								conn.setIdle(false);
							}
						}		
					}catch (Exception e) {
						logger.error(e);
						if (res != null) {
							res.setException(e);
						}
						// The response carries the failure. Marking the connection non-idle makes
						// the pool factory's validateObject return false for it.
						conn.setIdle(false);
					} finally {
						// The connection is returned whether or not reading succeeded.
						this.returnConn(conn);
					}
				}
			}
			if(list!=null){
				list.clear();
			}
			if(queue!=null){
				queue.clear();
			}
			connList.remove();		
			resList.remove();	
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
