/*
 * Creates one process-wide Curator client lazily, using double-checked locking so concurrent first
 * callers build it only once. The connect string and timeouts come from ZkProperties for the given
 * service name. The client is built with read-only mode allowed and exponential backoff retry, and
 * it is not started here.
 */
package com.lorrodor.core.zookeeper.factory;

import com.lorrodor.core.zookeeper.ZkProperties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ZookeeperFactory  {
    
    private static CuratorFramework zkClient;
    
    /**
     * Only the first caller's serviceName is used; later calls with other names get the same
     * client.
     */
    public static CuratorFramework getInstance(String serviceName) {
        if (null == zkClient) {
            synchronized (ZookeeperFactory.class) {
                if (null == zkClient) {
                    int retryInterval = ZkProperties.getInt(serviceName, "retryInterval");
                    int sessionTimeout = ZkProperties.getInt(serviceName, "sessionTimeout");
                    int connectTimeout = ZkProperties.getInt(serviceName, "connectTimeout");
                    String connectString = ZkProperties.getString(serviceName, "connectString");
                    zkClient = create(connectString, sessionTimeout, connectTimeout, retryInterval);
                }
            }
        }
        
        return zkClient;
    }
    
    private static CuratorFramework create(String connectString, int sessionTimeout, int connectTimeout, int retryInterval) {
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder();
        // retryInterval is the base sleep of the backoff, and Integer.MAX_VALUE is passed as the
        // retry count.
        return builder.connectString(connectString).sessionTimeoutMs(sessionTimeout).connectionTimeoutMs(connectTimeout).canBeReadOnly(true).retryPolicy(new ExponentialBackoffRetry(retryInterval, Integer.MAX_VALUE)).defaultData(null).build();
    }
}
