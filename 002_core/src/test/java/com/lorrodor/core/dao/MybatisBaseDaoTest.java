/*
 * Exercises IBaseDAO against an in-memory H2 table, through a SqlSessionFactory built from
 * mybatis/UserDao.xml. It covers inserts, lookups, statement-named queries, updates, paging,
 * deletes and then the custom-table-name mode. The DAO is an anonymous subclass naming table
 * USERS, and the test starts and ends with deleteAll so rows do not carry over between runs.
 */
package com.lorrodor.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrodor.core.util.PageHolder;
import com.lorrodor.core.util.ResultList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class MybatisBaseDaoTest {

    static SqlSessionFactory factory;

    @BeforeClass
    public static void createTable() throws Exception {
        JdbcDataSource ds = SqlJobsTest.h2("mybatis");
        SqlJobsTest.execute(ds, "create table users (id int primary key, name varchar(20))");
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(ds);
        bean.setMapperLocations(new Resource[] {new ClassPathResource("mybatis/UserDao.xml")});
        factory = bean.getObject();
    }

    /**
     * The flag is switched on only for the fromTable and insertInto calls at the end; the other
     * calls use a DAO with it off.
     */
    static IBaseDAO dao(boolean customTableName) {
        IBaseDAO dao = new IBaseDAO() {
            @Override
            public String getTableName() {
                return "USERS";
            }
        };
        dao.setSqlSessionFactory(factory);
        dao.setCustomTableName(customTableName);
        return dao;
    }

    @Test
    public void mybatisBaseDaoReachesTheDatabase() {
        IBaseDAO dao = dao(false);
        dao.deleteAll(User.class);
        dao.insert(new User(1, "ann"));
        dao.batchInsert(Arrays.asList(new User(2, "bob"), new User(3, "cid")), User.class, "insertAll");
        assertEquals("ann", dao.get(User.class, 1).getName());
        assertEquals(3, dao.getAll(User.class).size());
        assertEquals(2, dao.findUniqueBy(User.class, "byName", "bob").getId());
        assertEquals(1, dao.findBy(User.class, "byName", "cid").size());
        assertEquals(3, dao.getObject(User.class, "countAll", null));
        // callPro runs the statement named double: 3 goes in and 6 comes back.
        assertEquals(6, dao.callPro(User.class, "double", 3));

        User ann = dao.get(User.class, 1);
        ann.setName("amy");
        assertEquals(1, dao.update(ann));
        Map<String, Object> rename = new HashMap<String, Object>();
        rename.put("id", 2);
        rename.put("name", "ben");
        assertEquals(1, dao.updateBy(User.class, "rename", rename));
        // Unlike the other calls, batchUpdate is given the statement id with its User namespace.
        dao.batchUpdate(Arrays.asList(new User(3, "cal")), "User.renameAll");
        assertEquals("ben", dao.get(User.class, 2).getName());
        assertEquals("cal", dao.get(User.class, 3).getName());

        // The arguments 1 and 2 mean different things per method. pagedQuery returns ids 2 and 3,
        // skipping one row. queryForList returns ids 1 and 2, which is page 1 of size 2.
        // queryForListByPage page 2 of size 2 holds the single remaining row.
        ResultList<User> paged = dao.pagedQuery(User.class, "page", null, 1, 2);
        assertEquals(1, paged.getPageIndex());
        assertEquals(3, paged.getTotalCount());
        assertEquals(Arrays.asList(2, 3), Arrays.asList(paged.getList().get(0).getId(), paged.getList().get(1).getId()));
        PageHolder<User> page = dao.queryForList(User.class, "page", null, 1, 2);
        assertEquals(3, page.getTotalCount());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(page.get(0).getId(), page.get(1).getId()));
        assertEquals(1, dao.queryForListByPage(User.class, "page", null, 2, 2).size());

        assertEquals(1, dao.delete(ann));
        assertEquals(1, dao.deleteBy(User.class, "byId", 2));
        // A deleted row reads back as null rather than throwing.
        assertNull(dao.get(User.class, 1));
        assertNull(dao.findUniqueBy(User.class, "byName", "amy"));

        // Row 3 survives the deletes above, so the custom-table read finds cal.
        assertEquals("cal", ((User) dao(true).getObject(User.class, "fromTable", 3)).getName());
        dao(true).batchInsert(Arrays.asList(new User(4, "dee")), User.class, "insertInto");
        assertEquals("dee", ((User) dao(true).getObject(User.class, "fromTable", 4)).getName());
        dao.deleteAll(User.class);
    }
}
