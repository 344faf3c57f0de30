/*
 * Starts an in-memory MongoDB server on a free port and writes its address into settings files on
 * the context class path, so that DAOs marked with @DataStore, and MongoUtil, can find their host,
 * port and database. It then seeds three people (ann 20, bob 30, cid 40) through the shared static
 * dao. The tests check the seeded data, connection setup through the annotation or a
 * caller-supplied Datastore, the map-to-criteria query keys, per-collection counters under
 * contention, and the older Morphia API behind JHSSMongoDAO. Several assertions expect exactly
 * three people, so a test that adds rows deletes them again before it ends, because JUnit fixes no
 * test order.
 */
package com.lorrodor.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrodor.core.TestClasspath;
import com.lorrodor.core.util.MongoUtil;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bson.types.ObjectId;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.utils.LongIdEntity;

public class MongoJobsTest {

    /**
     * noClassnameStored keeps Morphia from writing a class-name field into each stored document,
     * so the people collection holds only these fields.
     */
    @Entity(value = "people", noClassnameStored = true)
    public static class Person {
        @Id
        ObjectId id;
        String name;
        int age;
        List<String> tags;

        public Person() {
        }

        Person(String name, int age, String... tags) {
            this.name = name;
            this.age = age;
            this.tags = Arrays.asList(tags);
        }
    }

    /**
     * The id comes from LongIdEntity and is a Long, not an ObjectId; nextValueCountsPerCollection
     * expects getNextValue to give -1 for a DAO over such an entity.
     */
    @Entity("numbered")
    public static class Numbered extends LongIdEntity {
        public Numbered() {
            super(null);
        }
    }

    /**
     * The pool name "pool" points at properties/pool_config-mongo.properties, whose dbname line
     * makes these DAOs use the "jobs" database.
     */
    @DataStore("pool")
    public static class PersonDAO extends MongoDAO<Person, ObjectId> {
    }

    /**
     * The entity type reaches OtherPersonDAO through this extra generic level, so the DAO must
     * resolve Person through a chain of superclasses and not only its direct one.
     */
    public static class BaseDAO<T> extends MongoDAO<T, ObjectId> {
    }

    /**
     * dbName on the annotation wins over the file's dbname: the test expects database "other", not
     * "jobs".
     */
    @DataStore(value = "pool", dbName = "other")
    public static class OtherPersonDAO extends BaseDAO<Person> {
    }

    /**
     * The nodb settings file has no dbname line, and the test expects the database to be named
     * after the pool, "nodb".
     */
    @DataStore("nodb")
    public static class NoDbDAO extends MongoDAO<Person, ObjectId> {
    }

    @DataStore("pool")
    public static class NumberedDAO extends MongoDAO<Numbered, Long> {
    }

    /**
     * Counted and CountedToo map to the same collection, "counted", so DAOs over the two classes
     * must draw their values from one counter.
     */
    @Entity("counted")
    public static class Counted {
        @Id
        ObjectId id;
    }

    @Entity("counted")
    public static class CountedToo {
        @Id
        ObjectId id;
    }

    public static class NoAnnotationDAO extends MongoDAO<Person, ObjectId> {
    }

    /**
     * No settings file exists for "missing", and the test expects the error message to contain the
     * pool name in brackets.
     */
    @DataStore("missing")
    public static class MissingPoolDAO extends MongoDAO<Person, ObjectId> {
    }

    /**
     * Built in startMongo after the settings files exist. All tests share it.
     */
    static PersonDAO dao;

    /**
     * Kept so the contention test can open its own client with a single connection.
     */
    static int port;

    @BeforeClass
    public static void startMongo() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Binding to port 0 lets the system pick a free port, which is read back on the next
        // lines.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        port = address.getPort();
        String at = "ip=127.0.0.1\nport=" + address.getPort() + "\n";
        // New-style DAOs read "<pool>_config-mongo.properties". These files must be written before
        // the first DAO is built, because the DAO looks for its settings when it is constructed.
        TestClasspath.put("properties/pool_config-mongo.properties", at + "dbname=jobs\n");
        TestClasspath.put("properties/nodb_config-mongo.properties", at);
        // MongoUtil.getDs reads "<name>.mongo.pool.*" keys from one shared mongo.properties: "old"
        // backs the older API test and "race" backs the concurrent-creation test.
        TestClasspath.put("properties/mongo.properties",
                "old.mongo.pool.ip=127.0.0.1\nold.mongo.pool.port=" + address.getPort()
                        + "\nold.mongo.pool.dbname=oldjobs\nold.mongo.pool.maxActive=4\nold.mongo.pool.maxWait=5000\n"
                        + "race.mongo.pool.ip=127.0.0.1\nrace.mongo.pool.port=" + address.getPort()
                        + "\nrace.mongo.pool.dbname=race\nrace.mongo.pool.maxActive=4\nrace.mongo.pool.maxWait=5000\n");
        dao = new PersonDAO();
        // Emptying the collection first makes the three saves below the only rows, which the
        // counts of 3 elsewhere rely on.
        dao.deleteByQuery(dao.createQuery());
        dao.save(new Person("ann", 20, "a", "b"));
        dao.save(new Person("bob", 30, "b"));
        dao.save(new Person("cid", 40, "c"));
    }

    @Test
    public void annotatedDaoReachesTheStore() {
        Person dan = new Person("dan", 50);
        dao.save(dan);
        dao.ensureIndexes();
        assertEquals("dan", dao.get(dan.id).name);
        assertEquals(50, dao.findOne("name", "dan").age);
        assertTrue(dao.exists("name", "dan"));
        // Three seeded rows plus dan give 4.
        assertEquals(4, dao.count());
        assertEquals(1, dao.count("age", 50));
        Map<String, Object> set = new HashMap<String, Object>();
        set.put("age", 51);
        // update with an id and a field map sets age to 51 and reports one document changed.
        assertEquals(1, dao.update(dan.id, set));
        assertEquals(51, dao.get(dan.id).age);
        // set to 52 and then inc by one give the 53 checked below.
        assertEquals(1, dao.updateFirst(dao.createQuery().filter("name", "dan"),
                dao.createUpdateOperations().set("age", 52)).getUpdatedCount());
        assertEquals(1, dao.update(dao.createQuery().filter("name", "dan"),
                dao.createUpdateOperations().inc("age")).getUpdatedCount());
        assertEquals(53, dao.find(dao.createQuery().filter("name", "dan")).get().age);
        // deleteById, delete(entity) and deleteByQuery each remove one row, so the count returns
        // to the seeded 3 for the other tests.
        dao.deleteById(dan.id);
        assertFalse(dao.exists("name", "dan"));
        dao.save(dan);
        dao.delete(dan);
        dao.save(new Person("eve", 60));
        dao.deleteByQuery(dao.createQuery().filter("name", "eve"));
        assertEquals(3, dao.count());
        assertEquals("jobs", dao.getDatastore().getDB().getName());
    }

    /**
     * Takes alternating keys and values: params("a", 1, "b", 2) gives {a=1, b=2}. An odd number of
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static List<String> names(List<Person> people) {
        String[] names = new String[people.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = people.get(i).name;
        }
        return Arrays.asList(names);
    }

    @Test
    public void queryMapKeysBecomeCriteria() {
        // The suffix _$begin sets an inclusive lower bound, so age >= 30 matches bob and cid.
        // "order" sorts ascending by age.
        assertEquals(Arrays.asList("bob", "cid"), names(dao.query(params("age_$begin", 30, "order", "age"), 0, 10)));
        // the test server cannot kill a cursor, so no limit here leaves rows unread
        assertEquals(Arrays.asList("bob", "ann"), names(dao.query(params("age_$end", 40, "order", "-age"), 1, 5)));
        // _$like takes a regular expression, so "^a" matches names that start with a.
        assertEquals(Arrays.asList("ann"), names(dao.query(params("name_$like", "^a"), 0, 10)));
        // _$contain matches a list field that holds the value: ann has tags a,b and bob has b.
        assertEquals(2, dao.count(params("tags_$contain", "b")));
        assertEquals(2, dao.count(params("name_$in", Arrays.asList("ann", "cid"))));
        // _$noneof excludes the listed values, which leaves only bob.
        assertEquals(1, dao.count(params("name_$noneof", Arrays.asList("ann", "cid"))));
        // The nested map's entries are alternatives: ann matches by name and cid by age, so the
        // count is 2.
        assertEquals(2, dao.count(params("name_$or", params("name", "ann", "age", 40))));
        assertEquals(1, dao.count(params("name", "bob")));
        // A null map adds no criteria and counts every row.
        assertEquals(3, dao.count((Map<String, Object>) null));
    }

    @Test
    public void nextValueCountsPerCollection() {
        // Each call returns the previous value plus one, so the starting value does not matter to
        // the test.
        long first = dao.getNextValue();
        assertEquals(first + 1, dao.getNextValue());
        assertEquals(first + 2, dao.getNextValue());
        // The test expects -1 for an entity whose id is a Long.
        assertEquals(-1, new NumberedDAO().getNextValue());
        Map<DataStoreKey, String> keys = new HashMap<DataStoreKey, String>();
        // A separately built key with the same pool and database finds the entry, so DataStoreKey
        // compares and hashes by value.
        keys.put(new DataStoreKey("pool", "jobs"), "found");
        assertEquals("found", keys.get(new DataStoreKey("pool", "jobs")));
    }

    @Test
    public void twoDaosOfOneCollectionNeverShareAValue() throws Exception {
        // one connection: the test server then takes the calls one at a time, as a real one does
        Datastore ds = new Morphia().createDatastore(new MongoClient(new ServerAddress("127.0.0.1", port),
                MongoClientOptions.builder().connectionsPerHost(1).build()), "jobs");
        // Anonymous subclasses let the DAO read its entity type from the generic superclass. The
        // Datastore passed in replaces the @DataStore lookup.
        final MongoDAO<?, ?>[] daos = {new MongoDAO<Counted, ObjectId>(ds) {
        }, new MongoDAO<CountedToo, ObjectId>(ds) {
        }};
        // The barrier holds all eight tasks until every one is ready, so their counter calls
        // overlap as much as possible.
        final CyclicBarrier barrier = new CyclicBarrier(8);
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<Long>> answers = new ArrayList<Future<Long>>();
        for (int i = 0; i < 8; i++) {
            // Even and odd tasks alternate between the two DAOs, four calls each, on one
            // collection.
            final MongoDAO<?, ?> counter = daos[i % 2];
            answers.add(threads.submit(() -> {
                barrier.await();
                return counter.getNextValue();
            }));
        }
        Set<Long> values = new HashSet<Long>();
        for (Future<Long> answer : answers) {
            values.add(answer.get());
        }
        // A fresh "counted" counter starts at 1. Exactly 1 to 8 means the two DAOs shared one
        // counter, and no value was repeated or skipped across the eight concurrent calls.
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L)), values);
        threads.shutdown();
    }

    @Test
    public void theDatastoreComesFromTheAnnotationOrTheCaller() {
        // The file for "pool" says jobs, but the annotation's dbName gives "other".
        assertEquals("other", new OtherPersonDAO().getDatastore().getDB().getName());
        assertEquals("nodb", new NoDbDAO().getDatastore().getDB().getName());
        // A caller-supplied Datastore needs no annotation and sees the same three seeded people.
        assertEquals(3, new MongoDAO<Person, ObjectId>(dao.getDatastore()) {
        }.count());
        try {
            new NoAnnotationDAO();
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getMessage().contains("DataStore annotation"));
        }
        try {
            new MissingPoolDAO();
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getMessage().contains("[missing]"));
        }
    }

    /**
     * These entities use the older com.google.code.morphia annotations, which MongoUtil's
     * datastores and JHSSMongoDAO work with.
     */
    @com.google.code.morphia.annotations.Entity(value = "quotes", noClassnameStored = true)
    public static class Quote {
        @com.google.code.morphia.annotations.Id
        ObjectId id;
        String code;
        int price;

        public Quote() {
        }

        Quote(String code, int price) {
            this.code = code;
            this.price = price;
        }
    }

    @com.google.code.morphia.annotations.Entity("oldnumbered")
    public static class OldNumbered extends com.google.code.morphia.utils.LongIdEntity {
        public OldNumbered() {
            super(null);
        }
    }

    @Test
    public void olderMorphiaDaoQueriesAndCounts() {
        com.google.code.morphia.Datastore ds = MongoUtil.getDs("old");
        // getDs caches by name, so a second call returns the same instance.
        assertSame(ds, MongoUtil.getDs("old"));
        // The database name comes from old.mongo.pool.dbname.
        assertEquals("oldjobs", ds.getDB().getName());
        JHSSMongoDAO<Quote, ObjectId> quotes = new JHSSMongoDAO<Quote, ObjectId>(ds) {
        };
        // Clearing the collection first keeps reruns against one server from piling up quotes.
        quotes.deleteByQuery(quotes.createQuery());
        quotes.save(new Quote("600000", 10));
        quotes.save(new Quote("000001", 20));
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("price_$begin", 15);
        // price_$begin 15 keeps only the price-20 quote.
        assertEquals(1, quotes.count(query));
        query.put("price_$begin", 0);
        query.put("order", "-price");
        // A lower bound of 0 matches both quotes, and "-price" puts 000001 (price 20) first.
        assertEquals("000001", quotes.query(query, 0, 5).get(0).code);
        query.clear();
        query.put("code_$like", "^6");
        // getQuery builds the query from the map without running it. "^6" matches only 600000,
        // whose price is 10.
        assertEquals(10, quotes.getQuery(query).get().price);
        long first = quotes.getNextValue();
        assertEquals(first + 1, quotes.getNextValue());
        // As with the newer DAO, a Long-id entity gives -1.
        assertEquals(-1, new JHSSMongoDAO<OldNumbered, Long>(ds) {
        }.getNextValue());
        // An unknown name gives null, not an exception.
        assertNull(MongoUtil.getDs("absent"));
    }

    @Test
    public void threadsAskingForANewPoolAtOnceAllGetItsDatastore() throws Exception {
        // Eight threads ask for "race" at the same moment, the first time that name is used.
        final CyclicBarrier barrier = new CyclicBarrier(8);
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<com.google.code.morphia.Datastore>> answers = new ArrayList<Future<com.google.code.morphia.Datastore>>();
        for (int i = 0; i < 8; i++) {
            answers.add(threads.submit(() -> {
                barrier.await();
                return MongoUtil.getDs("race");
            }));
        }
        com.google.code.morphia.Datastore ds = MongoUtil.getDs("race");
        assertNotNull(ds);
        for (Future<com.google.code.morphia.Datastore> answer : answers) {
            // Every thread must get the very instance that a later call returns, so concurrent
            // first requests create and cache one datastore.
            assertSame(ds, answer.get());
        }
        threads.shutdown();
    }
}
