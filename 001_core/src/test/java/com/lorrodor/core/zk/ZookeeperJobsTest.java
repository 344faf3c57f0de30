/*
 * Runs the ZooKeeper-backed helpers against a server started by ZkTestServer. It covers raw node
 * reads, writes and data watches, children located by their data, settings merged from a shared
 * node and a project node, cached classpath-style properties, log4j levels driven by a node, and
 * annotation-routed broadcasts. The tests seed nodes through ZkTestServer.set and call the
 * library. Where a watcher has to fire, they wait with ZkTestServer.await, because the callbacks
 * arrive on other threads. The class shares one Curator client and seeds the log node before any
 * test runs; the segment demo recurs in the log, redis, classpath and broadcast paths used here.
 */
package com.lorrodor.core.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrodor.core.dao.setting.impl.DAOZkSettingImpl;
import com.lorrodor.core.dao.setting.impl.MongoZkSettingImpl;
import com.lorrodor.core.dao.setting.impl.MuDAOZkSettingImpl;
import com.lorrodor.core.logging.LogFactory;
import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.util.Log4jUtil;
import com.lorrodor.core.util.ZkUtil;
import com.lorrodor.core.util.redis.setting.impl.RedisZkSettingLoadimpl;
import com.lorrodor.core.util.rpc.setting.client.impl.RpcClientZkSettingLoadImpl;
import com.lorrodor.core.zookeeper.ZookeeperHelper;
import com.lorrodor.core.zookeeper.ZookeeperLoadproperties;
import com.lorrodor.core.zookeeper.broadcast.BroadCast;
import com.lorrodor.core.zookeeper.broadcast.BroadCastHandler;
import com.lorrodor.core.zookeeper.broadcast.BroadCastMsg;
import com.lorrodor.core.zookeeper.broadcast.ZKBroadCastHelper;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;
import com.lorrodor.core.zookeeper.pro.ZkPropertiesHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.curator.framework.CuratorFramework;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZookeeperJobsTest {

    /**
     * Curator client to the test server; the child helpers test hands it straight to ZkUtil.
     */
    static CuratorFramework zk;

    @BeforeClass
    public static void startZookeeper() throws Exception {
        zk = ZkTestServer.start();
        // Seeded in the class setup, before any test can touch logging, so whichever test first
        // looks up a logger already finds this node and zkjobs at WARN.
        ZkTestServer.set("/lorrodor/log/demo", "log4j.rootLogger=WARN\nlog4j.logger.zkjobs=WARN\n");
    }

    @Test
    public void nodeDataIsReadWrittenAndWatched() throws Exception {
        ZookeeperHelper helper = ZookeeperHelper.getInstance();
        // A missing node yields the supplied default, and setData on it returns false instead of
        // creating the node.
        assertEquals("none", helper.getData("/jobs/missing", "none"));
        assertFalse(helper.setData("/jobs/missing", "x"));
        ZkTestServer.set("/jobs/data", "one");
        // /jobs/default exists only as the fallback source for the listener on /jobs/other below.
        ZkTestServer.set("/jobs/default", "fallback");
        assertTrue(helper.setData("/jobs/data", "two"));
        assertEquals("two", helper.getData("/jobs/data", null));

        // Thread-safe lists, because the listeners add to them on watcher threads while await
        // reads them from the test thread.
        final List<String> seen = new CopyOnWriteArrayList<String>();
        final List<String> fallback = new CopyOnWriteArrayList<String>();
        helper.addDataListener("/jobs/data", new DataChangedListener() {
            public void reload(String data) {
                seen.add(data);
            }
        });
        ZkTestServer.set("/jobs/other", "one");
        // The second path acts as a default: this listener throws on anything but the
        // /jobs/default content, so the test passes only if it is called at least once with
        // fallback.
        helper.addDataListener("/jobs/other", "/jobs/default", new DataChangedListener() {
            public void reload(String data) {
                if (!"fallback".equals(data)) {
                    throw new IllegalStateException(data);
                }
                fallback.add(data);
            }
        });
        // These writes fire the watchers; results are checked through await because delivery is
        // asynchronous.
        helper.setData("/jobs/data", "three");
        helper.setData("/jobs/other", "three");
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains("three") && fallback.contains("fallback");
            }
        }));
    }

    @Test
    public void childHelpersFindCreateAndDeleteByData() throws Exception {
        // The returned instance is discarded; only the side effect of obtaining the helper is
        // wanted before ZkUtil runs.
        ZookeeperHelper.getInstance();
        ZkTestServer.set("/jobs/children", "");
        // Children are matched by their data, not their name: no child holds a yet, so the lookup
        // is null.
        assertNull(ZkUtil.getChildPath(zk, "/jobs/children", "a"));
        assertTrue(ZkUtil.createChildIfNotExist(zk, "/jobs/children", "a"));
        // A second create with the same data is refused, so the data acts as a key among siblings.
        assertFalse(ZkUtil.createChildIfNotExist(zk, "/jobs/children", "a"));
        String path = ZkUtil.getChildPath(zk, "/jobs/children", "a");
        // The created child's name starts with i_ under the parent.
        assertTrue(path.startsWith("/jobs/children/i_"));
        assertTrue(ZkUtil.deleteChildIfExist(zk, "/jobs/children", "a"));
        // Deleting again finds nothing and returns false.
        assertFalse(ZkUtil.deleteChildIfExist(zk, "/jobs/children", "a"));
    }

    @Test
    public void settingsLoadTheNodeWithTheProjectNodeOverriding() throws Exception {
        ZkTestServer.set("/lorrodor/redis/cache", "host=h\nport=1");
        ZkTestServer.set("/lorrodor/redis/cache/demo", "port=2");
        // load merges /lorrodor/redis/cache with its demo child: host comes from the parent, and
        // port is overridden to 2 by the child.
        Properties redis = new RedisZkSettingLoadimpl().load("cache");
        assertEquals("h", redis.getProperty("host"));
        assertEquals("2", redis.getProperty("port"));
        // loadFirst gives the parent's port 1, without the demo override.
        assertEquals("1", ZookeeperLoadproperties.loadFirst("/lorrodor/redis/cache", null).getProperty("port"));
        // A missing node gives empty Properties, not null.
        assertTrue(ZookeeperLoadproperties.load("/lorrodor/redis/none", null).isEmpty());

        ZkTestServer.set("/lorrodor/mysql/jobs", "URL=jdbc:h2:mem:x\nmaxPoolSize=2");
        Properties db = new DAOZkSettingImpl().load("jobs");
        assertEquals("2", db.getProperty("maxPoolSize"));
        // minPoolSize is not in the node, so the 3 is a value DAOZkSettingImpl supplies itself.
        assertEquals("3", db.getProperty("minPoolSize"));
        assertEquals("jdbc:h2:mem:x", db.getProperty("URL"));

        ZkTestServer.set("/lorrodor/mongo/jobs", "ip=127.0.0.1");
        assertEquals("127.0.0.1", new MongoZkSettingImpl().load("jobs").getProperty("ip"));
        ZkTestServer.set("/lorrodor/rpc/client/jobs", "ip=127.0.0.1\nport=9");
        Map<String, String> rpc = new RpcClientZkSettingLoadImpl().load("jobs");
        assertEquals("9", rpc.get("port"));

        // INI text with two sections and comment lines starting with ; and #, which must not
        // appear as keys.
        ZkTestServer.set("/lorrodor/mysql/multi/jobs", "[master]\nURL=m\n; comment\n[slave]\n# comment\nURL=s\n");
        INIConfiguration ini = new MuDAOZkSettingImpl().load("jobs");
        // Comparing as lists pins the section order: master before slave, as written in the node.
        assertEquals(Arrays.asList("master", "slave"), Arrays.asList(ini.getAllSection().keySet().toArray()));
        assertEquals("s", ini.getSection("slave").get("URL"));
        // An unknown section is null, and a missing node gives an INI with no sections.
        assertNull(ini.getSection("other"));
        assertTrue(ZookeeperLoadproperties.loadFirstIni("/lorrodor/mysql/multi/none").getAllSection().isEmpty());
    }

    @Test
    public void classpathPropertiesAreCachedAndFollowTheNode() throws Exception {
        ZkTestServer.set("/lorrodor/classpath/demo/app.properties", "a=1");
        // The file name maps to /lorrodor/classpath/demo/app.properties, and the second lookup
        // must return the very same object.
        final Properties props = ZkPropertiesHelper.getCacheAndWatchProperties("app.properties", true);
        assertEquals("1", props.getProperty("a"));
        assertSame(props, ZkPropertiesHelper.getCacheAndWatchProperties("app.properties", true));
        final List<String> seen = new CopyOnWriteArrayList<String>();
        // This listener receives the node's raw text, not parsed properties, which is why it later
        // sees the string a=2.
        assertEquals("1", ZkPropertiesHelper.getAndWatchProperties("app.properties", new DataChangedListener() {
            public void reload(String data) {
                seen.add(data);
            }
        }).getProperty("a"));
        // After the change, the cached object taken earlier must itself show a=2, so the cache
        // updates it in place rather than replacing it.
        ZkTestServer.set("/lorrodor/classpath/demo/app.properties", "a=2");
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(props.getProperty("a")) && seen.contains("a=2");
            }
        }));
    }

    @Test
    public void logSettingsComeFromTheNodeAndFollowIt() throws Exception {
        // The first logger lookup applies the log node seeded in startZookeeper.
        LogFactory.getLog("zkjobs").info("configured from {}", "/lorrodor/log/demo");
        assertEquals(Level.WARN, Logger.getLogger("zkjobs").getLevel());
        // Changing the node must change the live level with no further call.
        ZkTestServer.set("/lorrodor/log/demo", "log4j.rootLogger=WARN\nlog4j.logger.zkjobs=DEBUG\n");
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return Level.DEBUG.equals(Logger.getLogger("zkjobs").getLevel());
            }
        }));
        // reloadConf applies properties text handed to it directly, without going through the
        // node.
        Log4jUtil.reloadConf("log4j.rootLogger=WARN\nlog4j.logger.zkjobs=ERROR\n");
        assertEquals(Level.ERROR, Log4jUtil.getLogger("zkjobs").getLevel());
    }

    /**
     * Filled by Receiver and read by the broadcast test; static so the test sees what any Receiver
     * instance records.
     */
    static final List<Object> broadcasts = new CopyOnWriteArrayList<Object>();

    /**
     * Found through its annotation. A message of type 7 goes to receive with its list spread over
     * the parameters in order, so the list n, 5 records n5.
     */
    @BroadCast
    public static class Receiver {
        @BroadCastHandler(type = 7)
        public void receive(String text, Integer number) {
            broadcasts.add(text + number);
        }
    }

    @Test
    public void broadcastReachesTheAnnotatedHandler() throws Exception {
        // The broadcast node is created before listening starts.
        ZkTestServer.set("/lorrodor/broadcast/demo", "");
        ZKBroadCastHelper.listenerBroadCast();
        BroadCastMsg msg = new BroadCastMsg();
        msg.setType(7);
        msg.setMsg(Arrays.<Object>asList("n", 5));
        // The channel name demo matches the node created above.
        ZKBroadCastHelper.sendBroadCast("demo", msg);
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts.contains("n5");
            }
        }));
    }
}
