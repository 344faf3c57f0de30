/*
 * Tests ZooKeeper behaviour across connection trouble and RPC service registration. expireSession
 * ends the library's session from outside. The tests then expect ephemeral children to be rebuilt
 * through their handler, a running Thrift server to re-register under a new child, and discovery
 * listeners to follow. Other tests check child add, update and delete events, INI config reloads,
 * and the JSON a server writes under /lorrodor/rpc/auto/ plus its service class name, including
 * host, port, client count and weight.
 */
package com.lorrodor.core.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.util.ParamUtil;
import com.lorrodor.core.util.rpc.ThriftJobsTest;
import com.lorrodor.core.util.rpc.ThriftRpcServer;
import com.lorrodor.core.util.rpc.ThriftZKNodeChangedListener;
import com.lorrodor.core.util.rpc.pojo.ZkSettingProp;
import com.lorrodor.core.util.thrift.JhssRPCService;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.factory.ZookeeperFactory;
import com.lorrodor.core.zookeeper.listener.ITempNodeReConnectHandler;
import com.lorrodor.core.zookeeper.listener.base.NodeChangedListener;
import com.lorrodor.core.zookeeper.pro.ZkPropertiesHelper;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.curator.CuratorZookeeperClient;
import org.apache.curator.framework.CuratorFramework;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.zookeeper.ZooKeeper;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZookeeperRegistryTest {

    /**
     * Curator client used to delete nodes directly, outside the helper.
     */
    static CuratorFramework zk;

    @BeforeClass
    public static void startZookeeper() throws Exception {
        zk = ZkTestServer.start();
    }

    /**
     * Ends the library's session on the server: a second handle joins it and closes.
     */
    static void expireSession() throws Exception {
        // A second handle joins with the same session id and password and then closes, which ends
        // that session on the server. The library's own handle then sees the session expire.
        CuratorZookeeperClient library = ZookeeperFactory.getInstance("default").getZookeeperClient();
        ZooKeeper session = library.getZooKeeper();
        ZooKeeper killer = new ZooKeeper(library.getCurrentConnectionString(), 5000, event -> { },
                session.getSessionId(), session.getSessionPasswd());
        // Waits up to 100 times 50 ms, five seconds, for the second handle to connect before
        // closing it.
        for (int i = 0; i < 100 && !killer.getState().isConnected(); i++) {
            Thread.sleep(50);
        }
        killer.close();
    }

    @Test
    public void tempNodeIsRebuiltAfterASessionLoss() throws Exception {
        assertTrue(ZookeeperHelper.isUsed());
        final ZookeeperHelper helper = ZookeeperHelper.getInstance();
        final AtomicInteger kept = new AtomicInteger();
        final List<String> rebuilt = new CopyOnWriteArrayList<String>();
        // handler runs on a reconnect that keeps the session. rebuildHandler runs when the session
        // was lost and must create the node again; it passes itself so that later losses reach it
        // too.
        ITempNodeReConnectHandler handler = new ITempNodeReConnectHandler() {
            public void rebuildHandler() {
                rebuilt.add(helper.createTempChildNode("/jobs/temp", "again", this));
            }

            public void handler() {
                kept.incrementAndGet();
            }
        };
        String path = helper.createTempChildNode("/jobs/temp", "first", handler);
        assertTrue(path.startsWith("/jobs/temp/i_"));
        assertTrue(helper.checkExists(path));
        assertFalse(helper.checkExists("/jobs/none"));

        // A server restart only drops the connection: handler runs once and rebuildHandler not at
        // all.
        ZkTestServer.restart();
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return kept.get() == 1;
            }
        }));
        assertTrue(rebuilt.isEmpty());

        // Expiry removes the ephemeral child; rebuildHandler creates a new one holding again, and
        // the old path no longer exists.
        expireSession();
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return rebuilt.size() == 1 && helper.getChildData("/jobs/temp").containsValue("again");
            }
        }));
        assertFalse(helper.checkExists(path));
    }

    @Test
    public void childChangesReachTheListener() throws Exception {
        ZkTestServer.set("/jobs/tree", "");
        ZkTestServer.set("/jobs/tree/a", "1");
        final List<String> events = new CopyOnWriteArrayList<String>();
        // Events carry the child's name, not its full path, as add b 2 shows.
        ZookeeperHelper.getInstance().addChildNodeChangeListener("/jobs/tree", new NodeChangedListener<Object>() {
            public void add(String path, String data) {
                events.add("add " + path + " " + data);
            }

            public void update(String path, String data) {
                events.add("update " + path + " " + data);
            }

            public void delete(String path, String data) {
                events.add("delete " + path);
            }

            public void initData(Map map) {
            }

            public Object getFirstData() {
                return null;
            }
        });
        // getChildData maps child names to their data.
        assertEquals(Collections.singletonMap("a", "1"), ZookeeperHelper.getInstance().getChildData("/jobs/tree"));
        ZkTestServer.set("/jobs/tree/b", "2");
        awaitEvent(events, "add b 2");
        ZkTestServer.set("/jobs/tree/b", "3");
        awaitEvent(events, "update b 3");
        // Deleted through the raw client rather than the helper.
        zk.delete().forPath("/jobs/tree/b");
        awaitEvent(events, "delete b");
    }

    /**
     * The event text doubles as the failure message.
     */
    static void awaitEvent(final List<String> events, final String event) throws Exception {
        assertTrue(event, ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        }));
    }

    @Test
    public void iniConfigIsRereadInPlace() throws Exception {
        ZkTestServer.set("/lorrodor/classpath/demo/app.ini", "[db]\nhost=a\n");
        // File names resolve under /lorrodor/classpath/demo/, as the paths set in this test show.
        assertTrue(ZkPropertiesHelper.checkExists("app.ini"));
        final INIConfiguration ini = ZkPropertiesHelper.getCacheAndWatchConfig("app.ini", true);
        assertEquals("a", ini.getSection("db").get("host"));
        ZkTestServer.set("/lorrodor/classpath/demo/app.ini", "[db]\nhost=b\n");
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The poll goes back to the cache each time, so it passes whether the cache
                // updates the old object or hands out a new one.
                return "b".equals(ZkPropertiesHelper.getCacheAndWatchConfig("app.ini", true).getSection("db").get("host"));
            }
        }));
    }

    /**
     * Parses the first registered child's JSON, and returns null when the service has no child.
     */
    static ZkSettingProp registered(String path) {
        Map<String, String> children = ZookeeperHelper.getInstance().getChildData(path);
        return children.isEmpty() ? null : JSON.parseObject(children.values().iterator().next(), ZkSettingProp.class);
    }

    @Test
    public void aServerGivenNoHostRegistersThisMachine() throws Exception {
        int port = ThriftJobsTest.freePort();
        // Built without a host, the server must register this machine's address, under the
        // processor's class name.
        ThriftJobsTest.serve(port, new ThriftRpcServer(port, 2, new TMultiplexedProcessor())::start);
        final String root = "/lorrodor/rpc/auto/" + TMultiplexedProcessor.class.getName();
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return registered(root) != null;
            }
        }));
        assertEquals(InetAddress.getLocalHost().getHostAddress(), registered(root).getHost());
    }

    @Test
    public void serverRegistersAndClientsDiscoverIt() throws Exception {
        int port = ThriftJobsTest.freePort();
        final ThriftRpcServer server = new ThriftRpcServer("127.0.0.1", port, 2,
                new JhssRPCService.Processor<ThriftJobsTest.Upper>(new ThriftJobsTest.Upper()));
        ThriftJobsTest.serve(port, new ThriftJobsTest.Start() {
            public void start() throws Exception {
                server.start();
            }
        });
        final String root = "/lorrodor/rpc/auto/" + JhssRPCService.class.getName();
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return registered(root) != null;
            }
        }));
        // initData seeds the listener with the current children before it starts watching, so
        // getFirstData has a value at once.
        final ThriftZKNodeChangedListener listener = new ThriftZKNodeChangedListener();
        listener.initData(ZookeeperHelper.getInstance().getChildData(root));
        ZookeeperHelper.getInstance().addChildNodeChangeListener(root, listener);
        ZkSettingProp live = listener.getFirstData();
        assertEquals("127.0.0.1", live.getHost());
        assertEquals(port, live.getHostPort());
        // Weight is read before any client connects, so it can be compared after one does.
        final int weight = registered(root).getWeight();

        // Connects as a plain synchronous client over framed transport and the compact protocol.
        TTransport transport = new TFramedTransport(new TSocket(live.getHost(), live.getHostPort()));
        transport.open();
        JhssRPCService.Client client = new JhssRPCService.Client(new TCompactProtocol(transport));
        assertEquals("ANN", ParamUtil.getFromByte(client.getFromRPC(Collections.singletonMap("name", "ann"))));
        // With one open connection, client_num is 1 and the weight drops by one; a weight of 10
        // would become 9.
        assertEquals(1, registered(root).getClient_num());
        assertEquals(weight - 1, registered(root).getWeight());
        transport.close();
        // Closing the client brings client_num back to 0, which shows up asynchronously.
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return registered(root).getClient_num() == 0;
            }
        }));

        // After expiry there must be exactly one child, under a different name, and the listener
        // must still hold a server.
        final Map<String, String> before = ZookeeperHelper.getInstance().getChildData(root);
        expireSession();
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                Map<String, String> now = ZookeeperHelper.getInstance().getChildData(root);
                return now.size() == 1 && !now.keySet().equals(before.keySet()) && listener.getFirstData() != null;
            }
        }));
        // Removing every child by hand must leave the listener with no server.
        for (String child : zk.getChildren().forPath(root)) {
            zk.delete().forPath(root + "/" + child);
        }
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return listener.getFirstData() == null;
            }
        }));
        assertNull(registered(root));
        ThriftZKNodeChangedListener choice = new ThriftZKNodeChangedListener();
        // With equal weights, a, marked used false, is passed over for b.
        choice.add("a", "{\"host\":\"down\",\"weight\":5,\"used\":false}");
        choice.add("b", "{\"host\":\"up\",\"weight\":5}");
        assertEquals("up", choice.getFirstData().getHost());
    }
}
