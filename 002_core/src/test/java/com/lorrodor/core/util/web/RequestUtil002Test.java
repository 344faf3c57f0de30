/*
 * Checks Redis-backed one-time tokens. They are stored under token:<type>:<id>, reused while
 * unused, consumed by a successful check, and gone after their expiry.
 */
package com.lorrodor.core.util.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RequestUtil002Test {

    static Jedis redis;

    @BeforeClass
    public static void start() throws Exception {
        redis = RequestUtilTest.startRedis();
    }

    @Test
    public void anExistingTokenIsReusedUntilItIsUsed() throws Exception {
        String token = RequestUtil.getTokenByExist("cache", "vote", 7, 0);
        // With a last argument of 0, the key still lives more than 590 seconds.
        assertTrue(redis.ttl("token:vote:7") > 590);
        assertEquals(token, RequestUtil.getTokenByExist("cache", "vote", 7, 0));
        assertFalse(RequestUtil.isValidToken("cache", "vote", 7, "other"));
        assertTrue(RequestUtil.isValidToken("cache", "vote", 7, token));
        // A valid token checks true once; the second check with it fails.
        assertFalse(RequestUtil.isValidToken("cache", "vote", 7, token));
        Thread.sleep(2);
        assertNotEquals(token, RequestUtil.getTokenByExist("cache", "vote", 7, 0));
    }

    @Test
    public void aTokenExpires() throws Exception {
        // A last argument of 1 makes the token expire within the 1.5 s sleep.
        String token = RequestUtil.getToken("cache", "pay", 2, 1);
        assertEquals(token, redis.get("token:pay:2"));
        Thread.sleep(1500);
        assertFalse(RequestUtil.isValidToken("cache", "pay", 2, token));
    }
}
