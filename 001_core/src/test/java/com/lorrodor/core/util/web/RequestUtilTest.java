/*
 * Tests RequestUtil's one-time tokens against an in-process Redis mock. startRedis creates the
 * mock once per JVM and writes properties/redis.properties so RequestUtil connects to it; the
 * shared Jedis client reads keys back directly.
 */
package com.lorrodor.core.util.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.fppt.jedismock.RedisServer;
import com.lorrodor.core.TestClasspath;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RequestUtilTest {

    public static Jedis redis;

    /**
     * A Redis protocol server on a free port, and properties/redis.properties pointing at it.
     */
    public static Jedis startRedis() throws Exception {
        if (redis == null) {
            RedisServer server = RedisServer.newRedisServer(0);
            server.start();
            TestClasspath.put("properties/redis.properties", "host=" + server.getHost() + "\nport=" + server.getBindPort() + "\n");
            redis = new Jedis(server.getHost(), server.getBindPort());
        }
        return redis;
    }

    @BeforeClass
    public static void start() throws Exception {
        startRedis();
    }

    @Test
    public void aTokenIsValidOnceForItsModuleAndUser() {
        String token = RequestUtil.getToken("cache", "order", 42, 0);
        // The token is stored under token:<module>:<uid>. An expiry argument of 0 left a TTL of
        // about 600 seconds.
        assertEquals(token, redis.get("token:order:42"));
        long ttl = redis.ttl("token:order:42");
        assertTrue(ttl > 590 && ttl <= 600);
        assertFalse(RequestUtil.isValidToken("cache", "order", 42, token + "1"));
        assertFalse(RequestUtil.isValidToken("cache", "order", 43, token));
        // A successful check consumes the token, so the identical second check fails.
        assertTrue(RequestUtil.isValidToken("cache", "order", 42, token));
        assertFalse(RequestUtil.isValidToken("cache", "order", 42, token));
    }

    @Test
    public void aTokenExpires() throws Exception {
        // An expiry of 1 gives a one-second lifetime, which has passed after the 1.5-second sleep.
        String token = RequestUtil.getToken("cache", "pay", 1, 1);
        Thread.sleep(1500);
        assertFalse(RequestUtil.isValidToken("cache", "pay", 1, token));
    }
}
