/*
 * Tests DataSourceLoader against an in-process ZooKeeper and H2 in-memory databases. The ZooKeeper
 * node text holds the connection properties. Single-source tests check that the loader returns a
 * cached source, switches to the new database after the node changes, and lets a connection taken
 * before the switch keep using the old one. The routing test loads master and slave sources from
 * one node and registers them in the shared bean factory. It then checks that MuDsRoutePlugin and
 * an AbstractDataSourceIntercept aspect route each statement, transaction or annotated call to the
 * right source. ZkTestServer.start runs before any load so the zookeeper properties file exists
 * first.
 */
package com.lorrodor.core.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrodor.core.dao.DataSourceLoader;
import com.lorrodor.core.dao.multi.AbstractDataSourceIntercept;
import com.lorrodor.core.dao.multi.DataSource;
import com.lorrodor.core.dao.multi.MuDsRoutePlugin;

import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class ZkDataSourceTest {

    static class Loader extends DataSourceLoader {
    }

    static Loader loader = new Loader();

    static DefaultListableBeanFactory beans = new DefaultListableBeanFactory();

    /**
     * Each test appends a database name plus DB_CLOSE_DELAY=-1 so the in-memory database survives
     * its last connection closing; H2 reports that name in upper case from "select database()".
     */
    static final String H2 = "connectionFactoryClassName=org.h2.Driver\nuser=sa\nURL=jdbc:h2:mem:";

    @BeforeClass
    public static void startZookeeper() throws Exception {
        ZkTestServer.start();
        loader.setBeanFactory(beans);
    }

    /**
     * Returns the first column of the first row for a select, or runs any other statement and
     * returns null; the connection is always closed.
     */
    static String one(javax.sql.DataSource ds, String sql) throws Exception {
        Connection conn = ds.getConnection();
        try {
            Statement st = conn.createStatement();
            if (sql.startsWith("select")) {
                java.sql.ResultSet rs = st.executeQuery(sql);
                rs.next();
                return rs.getString(1);
            }
            st.execute(sql);
            return null;
        } finally {
            conn.close();
        }
    }

    @Test
    public void namedDataSourceFollowsItsNode() throws Exception {
        ZkTestServer.set("/lorrodor/mysql/zkdemo", H2 + "first;DB_CLOSE_DELAY=-1");
        // The child node is named after ZkTestServer.PROJECT and holds extra pool settings for
        // this source.
        ZkTestServer.set("/lorrodor/mysql/zkdemo/demo", "maxPoolSize=3");
        final javax.sql.DataSource ds = loader.load("zkdemo", "zkdemoDs");
        // Loading the same name again returns the same instance instead of building a new pool.
        assertSame(ds, loader.load("zkdemo", "zkdemoDs"));
        assertEquals("FIRST", one(ds, "select database()"));
        ZkTestServer.set("/lorrodor/mysql/zkdemo", H2 + "second;DB_CLOSE_DELAY=-1");
        // The node change reaches the data source through a watcher, asynchronously, so the test
        // polls instead of checking once.
        assertTrue(ZkTestServer.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "SECOND".equals(one(ds, "select database()"));
            }
        }));
    }

    @Test
    public void aConnectionTakenBeforeAReloadKeepsWorking() throws Exception {
        ZkTestServer.set("/lorrodor/mysql/zkheld", H2 + "held1;DB_CLOSE_DELAY=-1");
        final javax.sql.DataSource ds = loader.load("zkheld", "zkheldDs");
        // A connection taken before the reload stays on the first database even after new
        // connections reach the second.
        Connection held = ds.getConnection();
        ZkTestServer.set("/lorrodor/mysql/zkheld", H2 + "held2;DB_CLOSE_DELAY=-1");
        assertTrue(ZkTestServer.await(() -> "HELD2".equals(one(ds, "select database()"))));
        java.sql.ResultSet rs = held.createStatement().executeQuery("select database()");
        rs.next();
        assertEquals("HELD1", rs.getString(1));
        held.close();
    }

    public interface Reader {
        /**
         * Master is requested on the interface method, but fromAny's slave annotation sits only on
         * the implementation, so the test covers both placements.
         */
        @DataSource("master")
        String fromMaster();

        String fromAny();

        @DataSource("master")
        String failing();
    }

    public static class RouteReader implements Reader {
        SqlSessionFactory factory;

        public String fromMaster() {
            return which(factory);
        }

        @DataSource("slave")
        public String fromAny() {
            return which(factory);
        }

        public String failing() {
            throw new IllegalStateException();
        }
    }

    @Aspect
    public static class RouteAspect extends AbstractDataSourceIntercept {
        /**
         * The pointcut matches every RouteReader method, so the aspect wraps each call made
         * through the proxy.
         */
        @Pointcut("execution(* com.lorrodor.core.zk.ZkDataSourceTest.RouteReader.*(..))")
        public void pointcut() {
        }
    }

    static String which(SqlSessionFactory factory) {
        // An auto-commit session is opened and closed for each read, so each read routes on its
        // own.
        SqlSession session = factory.openSession(true);
        try {
            return session.selectOne("Route.which");
        } finally {
            session.close();
        }
    }

    @Test
    public void masterSlaveRoutesByStatementTransactionAndAnnotation() throws Exception {
        // A single node holds both sources in [master] and [slave] sections; loadMulti registers
        // them as route_master_ds and route_slave_ds.
        ZkTestServer.set("/lorrodor/mysql/multi/route",
                "[master]\n" + H2 + "master;DB_CLOSE_DELAY=-1\n[slave]\n" + H2 + "slave;DB_CLOSE_DELAY=-1\n");
        final javax.sql.DataSource ds = loader.loadMulti("route");
        // Each database gets table t with a different value, so reading v shows which one served a
        // query.
        one((javax.sql.DataSource) beans.getBean("route_master_ds"), "create table t as select 'master' v");
        one((javax.sql.DataSource) beans.getBean("route_slave_ds"), "create table t as select 'slave' v");

        Configuration conf = new Configuration(new Environment("route", new JdbcTransactionFactory(), ds));
        conf.addInterceptor(new MuDsRoutePlugin());
        new XMLMapperBuilder(getClass().getResourceAsStream("/mybatis/RouteMapper.xml"), conf, "RouteMapper.xml",
                conf.getSqlFragments()).parse();
        final SqlSessionFactory factory = new SqlSessionFactoryBuilder().build(conf);
        SqlSession session = factory.openSession(true);
        // The update went to master, because master's row reads "main"; the plain select
        // afterwards was served by slave.
        session.update("Route.rename", java.util.Collections.singletonMap("v", "main"));
        session.close();
        assertEquals("slave", which(factory));
        assertEquals("main", one((javax.sql.DataSource) beans.getBean("route_master_ds"), "select v from t"));

        TransactionTemplate transaction = new TransactionTemplate(new DataSourceTransactionManager(ds));
        TransactionCallback<String> read = new TransactionCallback<String>() {
            public String doInTransaction(TransactionStatus status) {
                return which(factory);
            }
        };
        // Inside a transaction, the read goes to master.
        assertEquals("main", transaction.execute(read));
        // A failing statement must not leave routing stuck: the next transactional read still
        // reaches master.
        SqlSession broken = factory.openSession(true);
        try {
            broken.selectOne("Route.broken");
            fail();
        } catch (PersistenceException expected) {
        } finally {
            broken.close();
        }
        assertEquals("main", transaction.execute(read));

        RouteReader target = new RouteReader();
        target.factory = factory;
        AspectJProxyFactory proxyFactory = new AspectJProxyFactory(target);
        proxyFactory.addAspect(new RouteAspect());
        Reader reader = proxyFactory.getProxy();
        // Both proxied calls read their own annotated source. Plain reads afterwards, even after a
        // proxied call that throws, go back to slave, so the aspect's routing does not outlive the
        // call.
        assertEquals("main", reader.fromMaster());
        assertEquals("slave", reader.fromAny());
        assertEquals("slave", which(factory));
        try {
            reader.failing();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("slave", which(factory));
    }
}
