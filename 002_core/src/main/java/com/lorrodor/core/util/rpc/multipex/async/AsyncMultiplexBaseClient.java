package com.lorrodor.core.util.rpc.multipex.async;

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
public abstract class AsyncMultiplexBaseClient {

	Log logger = LogFactory.getLog(AsyncMultiplexBaseClient.class);
	
	//每个线程中对应的 RPCResponse 容器
	private ThreadLocal<Queue<Response<?>>> resList=new ThreadLocal<Queue<Response<?>>>();

	//每个线程中对应的 RPCConnect 容器
	private ThreadLocal<Queue<RPCAsyncMultiplexConnection>> connList=new ThreadLocal<Queue<RPCAsyncMultiplexConnection>>();
	
	/**<p>生成异步连接，异步实现类需要继承实现</p>*/
	public abstract RPCAsyncMultiplexConnection makeConn();
	/**<p>归还连接池，异步实现类需要继承实现</p>*/
	public abstract void returnConn(RPCAsyncMultiplexConnection rpcConnection);
	
	public Response getResponse(Builder builder) {
		//生成结果辅助类
		Response res = new Response(builder);
		// Queued per thread in call order. In sync, the nth response receives the result of the
		// nth connection from getConn.
		Queue<Response<?>> queue = resList.get();
		if(queue==null){
			//初始化，提交future队列
			queue = new LinkedList<Response<?>>();
			resList.set(queue);
		}
		queue.add(res);
		return res;
	}
	
	public RPCAsyncMultiplexConnection getConn(){
		// The connection is visible only to this thread's queue, so sync or destroyConn must run
		// on the same thread.
		RPCAsyncMultiplexConnection conn=this.makeConn();
		Queue<RPCAsyncMultiplexConnection> list = connList.get();
		if(list==null){
			list = new LinkedList<RPCAsyncMultiplexConnection>();
			connList.set(list);
		}
		list.add(conn);
		return conn;
	}
	
	public void destroyConn(){
		try {
			Queue<RPCAsyncMultiplexConnection> list = connList.get();
			Queue<Response<?>> queue = resList.get();
			
			if(list!=null && list.size()>0){
				RPCAsyncMultiplexConnection conn = null;
				// Every tracked connection goes back to the pool unread and not idle, since its call
				// may still be pending, and pending responses lose their results.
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
			// Clearing the ThreadLocal entries keeps leftovers away from later work on a reused
			// thread.
			connList.remove();		
			resList.remove();	
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	public void sync(){
		try {
			Queue<RPCAsyncMultiplexConnection> list = connList.get();
			Queue<Response<?>> queue = resList.get();
			
			if(list!=null && list.size()>0){
				RPCAsyncMultiplexConnection conn = null;
				// Each read waits up to maxWait in turn. For example, four connections at 200 ms
				// may block 800 ms in total.
				while((conn = list.poll()) != null){
					Response res = null;
					try {
						res = queue.poll();
						if (res != null) {
							// A null obj means timeout: the response is left without data and the
							// connection, whose call may still be pending, is not idle. An error
							// comes as the exception, which the catch below handles.
							Object obj = conn.getMethodCallback().getResult();
							if(obj instanceof Exception){
								throw (Exception) obj;
							}
							if(obj!=null){
								// obj is the Thrift method call object. Its getResult decodes the
								// reply or throws the declared server exception into the catch.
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
						// The response carries the failure. A non-idle connection fails
						// validateObject in the pool factory.
						conn.setIdle(false);
					} finally {
						// Runs on success and failure alike, so no tracked connection is kept.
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
