/*
 * Loads the named DataSource "demo" once through DataSourceLoader, creates a users table on it,
 * and uses it across tests that drive IBaseDAO over an iBATIS SqlMapClient. Other tests use their
 * own in-memory H2 databases to check that SmartDataSource routes by the name set in DAOSelector,
 * and that DefaultShardConvert and the MyBatis ShardInterceptor replace a $[table]$ placeholder
 * with a numbered table. Tests that write users empty the table at their start and end, because
 * they share the demo database.
 */
package com.lorrodor.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.lorrodor.core.mybatis.interceptor.ShardInterceptor;
import com.lorrodor.core.mybatis.shard.DefaultShardConvert;
import com.lorrodor.core.mybatis.shard.ShardParamter;
import com.lorrodor.core.util.PageHolder;
import com.lorrodor.core.util.ResultList;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

public class SqlJobsTest {

    static class Loader extends DataSourceLoader {
    }

    /**
     * Set once in loadDemo and shared by every test that needs the demo database.
     */
    static DataSource demo;

    @BeforeClass
    public static void loadDemo() throws Exception {
        Loader loader = new Loader();
        // The loader gets its bean factory before load is called.
        loader.setBeanFactory(new DefaultListableBeanFactory());
        demo = loader.load("demo", "demoDs");
        // A second load with the same names returns the same instance, so the loader caches what
        // it builds.
        assertSame(demo, loader.load("demo", "demoDs"));
        // "if not exists" keeps the statement from failing when the table is already present.
        execute(demo, "create table if not exists users (id int primary key, name varchar(20))");
    }

    /**
     * Runs each statement in order on one connection. The finally block closes the connection even
     * when a statement throws.
     */
    static void execute(DataSource ds, String... sqls) throws Exception {
        Connection conn = ds.getConnection();
        try {
            Statement st = conn.createStatement();
            for (String sql : sqls) {
                st.execute(sql);
            }
        } finally {
            conn.close();
        }
    }

    static JdbcDataSource h2(String name) {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes,
        // so tables created through one connection are still there for the next.
        ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        return ds;
    }

    @Test
    public void namedDataSourceIsAUcpPoolOnTheFileSettings() throws Exception {
        // The loader returns a Spring DelegatingDataSource whose target is a UCP pool class.
        assertTrue(((DelegatingDataSource) demo).getTargetDataSource().getClass().getName().startsWith("oracle.ucp"));
        Connection conn = demo.getConnection();
        try {
            // Splitting at ';' drops H2's URL options, leaving the in-memory database named demo.
            assertEquals("jdbc:h2:mem:demo", conn.getMetaData().getURL().split(";")[0]);
        } finally {
            conn.close();
        }
    }

    @Test
    public void smartDataSourceFollowsTheSelector() throws Exception {
        SmartDataSource smart = new SmartDataSource();
        Map<Object, Object> targets = new HashMap<Object, Object>();
        targets.put("a", h2("smartA"));
        targets.put("b", h2("smartB"));
        smart.setTargetDataSources(targets);
        smart.afterPropertiesSet();
        // The name set here decides the target chosen when getConnection runs.
        DAOSelector.setName("b");
        Connection conn = smart.getConnection();
        try {
            assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:smartB"));
        } finally {
            conn.close();
            // The name is reset in finally, so later work on this thread is not routed to "b".
            DAOSelector.setName(null);
        }
    }

    /**
     * Each call builds a fresh SqlMapClient from sqlmap/sql-map-config.xml over demo. The
     * anonymous subclass supplies the table name "USERS", and afterPropertiesSet runs after every
     * setter.
     */
    static IBaseDAO ibatisDao(boolean customTableName) throws Exception {
        SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
        factory.setConfigLocation(new ClassPathResource("sqlmap/sql-map-config.xml"));
        factory.setDataSource(demo);
        factory.afterPropertiesSet();
        IBaseDAO dao = new IBaseDAO() {
            @Override
            public String getTableName() {
                return "USERS";
            }
        };
        dao.setSqlMapClient((SqlMapClient) factory.getObject());
        dao.setCustomTableName(customTableName);
        dao.afterPropertiesSet();
        return dao;
    }

    @Test
    public void ibatisBaseDaoReachesTheDatabase() throws Exception {
        IBaseDAO dao = ibatisDao(false);
        // Emptying the table first makes the counts below independent of earlier tests.
        dao.deleteAll(User.class);
        dao.insert(new User(1, "ann"));
        dao.batchInsert(Arrays.asList(new User(2, "bob"), new User(3, "cid")), User.class, "insert");
        assertEquals("ann", dao.get(User.class, 1).getName());
        assertEquals(3, dao.getAll(User.class).size());
        assertEquals(2, dao.findUniqueBy(User.class, "byName", "bob").getId());
        assertEquals(1, dao.findBy(User.class, "byName", "cid").size());
        // getObject runs the countAll statement with no parameter: three rows.
        assertEquals(3, dao.getObject(User.class, "countAll", null));
        // callPro runs the "double" statement, which the test expects to turn 3 into 6.
        assertEquals(6, dao.callPro(User.class, "double", 3));

        User ann = dao.get(User.class, 1);
        ann.setName("amy");
        // update and updateBy return the number of rows changed.
        assertEquals(1, dao.update(ann));
        Map<String, Object> rename = new HashMap<String, Object>();
        rename.put("id", 2);
        rename.put("name", "ben");
        assertEquals(1, dao.updateBy(User.class, "rename", rename));
        // Unlike the calls above, batchUpdate is given the statement id with its "User." prefix.
        dao.batchUpdate(Collections.singletonList(new User(3, "cal")), "User.update");
        assertEquals("ben", dao.get(User.class, 2).getName());
        assertEquals("cal", dao.get(User.class, 3).getName());

        // pageIndex 2 with size 2 skips ids 1 and 2, leaving id 3 as the first entry. totalCount
        // still counts all 3 rows.
        ResultList<User> paged = dao.pagedQuery(User.class, "page", null, 2, 2);
        assertEquals(2, paged.getPageIndex());
        assertEquals(3, paged.getTotalCount());
        assertEquals(3, paged.getList().get(0).getId());
        PageHolder<User> page = dao.queryForList(User.class, "page", null, 1, 2);
        assertEquals(3, page.getTotalCount());
        // Page 1 with size 2 holds ids 1 and 2 in order.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(page.get(0).getId(), page.get(1).getId()));
        List<User> second = dao.queryForListByPage(User.class, "page", null, 2, 2);
        // Page 2 holds only the third of the three rows.
        assertEquals(1, second.size());

        assertEquals(1, dao.delete(ann));
        assertEquals(1, dao.deleteBy(User.class, "byId", 2));
        // get on a missing id throws ObjectRetrievalFailureException, while findUniqueBy below
        // returns null.
        try {
            dao.get(User.class, 1);
            fail();
        } catch (ObjectRetrievalFailureException expected) {
        }
        assertNull(dao.findUniqueBy(User.class, "byName", "amy"));
        dao.deleteAll(User.class);
    }

    @Test
    public void ibatisDynamicTableNameWrapsTheParameter() throws Exception {
        // Row 7 is written through a DAO with customTableName off, then read and written through
        // one with it on. The "fromTable" and "insertInto" statements must reach the same USERS
        // table.
        IBaseDAO plain = ibatisDao(false);
        plain.deleteAll(User.class);
        plain.insert(new User(7, "dyn"));
        IBaseDAO dao = ibatisDao(true);
        User user = (User) dao.getObject(User.class, "fromTable", 7);
        assertEquals("dyn", user.getName());
        dao.batchInsert(Arrays.asList(new User(8, "bat")), User.class, "insertInto");
        assertEquals("bat", ((User) dao.getObject(User.class, "fromTable", 8)).getName());
        plain.deleteAll(User.class);
    }

    @Test
    public void shardConvertTakesASizeOnlyLineAndANumericValue() {
        DefaultShardConvert convert = new DefaultShardConvert();
        // Shard rules are read from strategyConfig.properties on the class path.
        convert.setStrategyConfig("strategyConfig.properties");
        // The table placeholder $[member]$ becomes member_1 for the string value "3". Below, the
        // numeric value 6L with an empty parameter map gives user_2.
        assertEquals("from member_1", convert.convert("from $[member]$", new ShardParamter("member", "3")));
        assertEquals("from user_2", convert.convert("from $[user]$",
                new ShardParamter("user", 6L, Collections.<String, Object>emptyMap())));
    }

    @Test
    public void shardInterceptorRewritesTheTableOfAShardParameter() throws Exception {
        DataSource ds = h2("shard");
        // Only user_2 and user_3 exist, so a statement left on any other table name fails.
        execute(ds, "create table user_2 (id int, name varchar(20))", "create table user_3 (id int, name varchar(20))");
        Configuration conf = new Configuration(new Environment("test", new JdbcTransactionFactory(), ds));
        ShardInterceptor interceptor = new ShardInterceptor();
        Properties props = new Properties();
        // convertFactory names the converter class the interceptor uses.
        props.setProperty("convertFactory", DefaultShardConvert.class.getName());
        interceptor.setProperties(props);
        // The interceptor is added before the mapper is parsed and the session factory is built.
        conf.addInterceptor(interceptor);
        new XMLMapperBuilder(getClass().getResourceAsStream("/mybatis/UserMapper.xml"), conf, "UserMapper.xml",
                conf.getSqlFragments()).parse();
        // openSession(true) auto-commits each insert, so the selects that follow see the rows.
        SqlSession session = new SqlSessionFactoryBuilder().build(conf).openSession(true);
        try {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("id", 1);
            row.put("name", "x");
            session.insert("User.add", new ShardParamter("user", "6", row));
            row.put("name", "y");
            // The test expects "6" and "10" to map to one table, and "-1" and "3" to the other, so
            // x and y land in different tables.
            session.insert("User.add", new ShardParamter("user", "-1", row));
            assertEquals(Collections.singletonList("x"), session.selectList("User.names", new ShardParamter("user", "10")));
            // the session cache keys on the SQL before its table is rewritten
            session.clearCache();
            assertEquals(Collections.singletonList("y"), session.selectList("User.names", new ShardParamter("user", "3")));
            session.clearCache();
            try {
                // A parameter that is not a ShardParamter leaves $[user]$ in the SQL. The database
                // then rejects it, and the error text contains the placeholder.
                session.selectList("User.names", Collections.emptyMap());
                fail("other parameters leave the SQL alone");
            } catch (Exception expected) {
                assertTrue(expected.getMessage().contains("$[user]$"));
            }
        } finally {
            session.close();
        }
    }
}
