package com.lorrodor.core.util.rpc.async;

import org.apache.thrift.async.AsyncMethodCallback;

/**
 * 异步thrift方法回调
 * 通过实现回调的方式实现异步请求，从而提升性能和吞吐量
 *
 */
public final class MethodCallback extends Queable implements AsyncMethodCallback {
	public MethodCallback(){
		super();
	}
	
	/**
	 * Blocks up to the timeout set by the connection and returns null on timeout or interrupt, or
	 * the exception of a failed call.
	 */
	public Object getResult(){
		RPCAsyncResponse response = getResponse();
		if(response!=null){
			return response.getData();
		}
		return null;
	}

	@Override
	public void onComplete(Object response) {
		generateResponse(response);
	}

	@Override
	public void onError(Exception exception) {
		System.out.println("[onError]"+exception.getMessage());
		exception.printStackTrace();
		generateResponse(exception);
	}
}
