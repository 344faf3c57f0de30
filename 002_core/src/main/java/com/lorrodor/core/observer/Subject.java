package com.lorrodor.core.observer;

public interface Subject<E> {

	/**
	 * May block or drop the item when the buffer is full, depending on the implementation.
	 */
	void send(E e);
	
	/**
	 * 添加接收设定
	 * @param delegate 接收接口类型
	 */
	void addObServer(ObServer delegate);
}
