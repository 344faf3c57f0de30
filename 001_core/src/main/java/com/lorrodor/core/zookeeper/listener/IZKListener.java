/*
 * Watcher contract: executor attaches to a Curator client, and addListener registers callbacks for
 * data changes.
 */
package com.lorrodor.core.zookeeper.listener;

import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import org.apache.curator.framework.CuratorFramework;

public interface IZKListener {

	public void  executor( CuratorFramework client);
	
	public void addListener(DataChangedListener listener);
}
