package com.lorrodor.core.util.rpc.async;

/**
 * What one async callback received.
 */
public class RPCAsyncResponse<T> {

	/**
	 * Null until setData is called.
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
