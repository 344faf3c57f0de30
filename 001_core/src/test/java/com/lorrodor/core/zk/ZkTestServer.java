package com.lorrodor.core.zk;

import com.lorrodor.core.TestClasspath;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;

/**
 * One in-process ZooKeeper for the tests of a JVM, and properties/zookeeper.properties pointing at
 * it on the context class path. Start it before any library class loads.
 */
public class ZkTestServer {

    public static final String PROJECT = "demo";

    private static TestingServer server;

    private static CuratorFramework client;

    /**
     * Idempotent and synchronized: one server and one client per JVM.
     */
    public static synchronized CuratorFramework start() throws Exception {
        if (server == null) {
            // true starts the server at once.
            server = new TestingServer(true);
            // project_name must equal PROJECT, which the data source tests use as a child node
            // name.
            TestClasspath.put("properties/zookeeper.properties", "[default]\nconnectString=" + server.getConnectString()
                    + "\nsessionTimeout=5000\nconnectTimeout=5000\nretryInterval=100\nproject_name=" + PROJECT + "\n");
            client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
            client.start();
        }
        return client;
    }

    /**
     * Writes a node, creating it and its parents when missing.
     */
    public static void set(String path, String data) throws Exception {
        // Creates the node with any missing parents, and overwrites its data otherwise.
        if (client.checkExists().forPath(path) == null) {
            client.create().creatingParentsIfNeeded().forPath(path, data.getBytes("UTF-8"));
        } else {
            client.setData().forPath(path, data.getBytes("UTF-8"));
        }
    }

    public static void restart() throws Exception {
        server.restart();
    }

    /**
     * Waits up to five seconds for a condition that a watcher makes true.
     */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 100 tries 50 ms apart give about five seconds.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
