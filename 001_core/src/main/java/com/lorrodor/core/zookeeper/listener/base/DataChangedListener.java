/*
 * Callback that receives a watched node's content as a string.
 */
package com.lorrodor.core.zookeeper.listener.base;

public interface DataChangedListener {
	
    void reload(String data);
}
