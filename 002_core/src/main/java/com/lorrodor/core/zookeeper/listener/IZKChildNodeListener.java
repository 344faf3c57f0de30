/*
 * Contract for a child-node watcher: callbacks are collected with addListener, then attached to a
 * Curator client with executor.
 */
package com.lorrodor.core.zookeeper.listener;

import com.lorrodor.core.zookeeper.listener.base.NodeChangedListener;

import org.apache.curator.framework.CuratorFramework;

public interface IZKChildNodeListener {

    public void executor(CuratorFramework client);


    void addListener(NodeChangedListener nodeChangedListener);
}
