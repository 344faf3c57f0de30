/*
 * Drives the async Thrift client pools against a live server whose handler upper-cases a name and
 * can be told to sleep. A call first registers a Response with getResponse, then borrows a
 * connection with getConn and issues the call with the connection's callback; sync then fills the
 * registered responses. A reply slower than the 1000 ms maxWait leaves its response null, and a
 * dropped call makes getT throw IllegalStateException. A connection that is not idle afterwards is
 * invalidated instead of returned to the commons-pool GenericObjectPool. The second test repeats
 * this through a multiplexed connection that addresses a service named upper.
 */
package com.lorrodor.core.util.rpc.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lorrodor.core.util.ParamUtil;
import com.lorrodor.core.util.RPCPoolConfig;
import com.lorrodor.core.util.rpc.Builder;
import com.lorrodor.core.util.rpc.Response;
import com.lorrodor.core.util.rpc.ThriftJobsTest;
import com.lorrodor.core.util.rpc.ThriftRpcServer;
import com.lorrodor.core.util.rpc.multipex.async.AsyncMultiplexBaseClient;
import com.lorrodor.core.util.rpc.multipex.async.RPCAsyncMultiplexConnection;
import com.lorrodor.core.util.rpc.multipex.async.RPCAsyncMultiplexPoolFacroty;
import com.lorrodor.core.util.thrift.JhssRPCService;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.junit.Test;

public class AsyncPoolTest {

    /**
     * Upper-cases the "name" parameter; a "sleep" parameter delays the answer by that many ms.
     */
    public static class SlowUpper extends ThriftJobsTest.Upper {
        public ByteBuffer getFromRPC(Map<String, String> params) {
            if (params.containsKey("sleep")) {
                // The sleep value is read as milliseconds; a non-numeric value would throw
                // NumberFormatException.
                try {
                    Thread.sleep(Long.parseLong(params.get("sleep")));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the serving thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            return super.getFromRPC(params);
        }
    }

    /**
     * Turns the reply bytes into the decoded value; a null builder leaves the raw ByteBuffer, as
     * the second response shows.
     */
    static final Builder<Object> DECODE = new Builder<Object>() {
        public Object build(Object o) {
            return ParamUtil.getFromByte((ByteBuffer) o);
        }
    };

    /**
     * Picks a free port and starts a server there with the given processor.
     */
    static RPCPoolConfig serve(TProcessor processor) throws Exception {
        int port = ThriftJobsTest.freePort();
        return serve(new ThriftRpcServer(port, 4, processor), port);
    }

    /**
     * The maxWait of 1000 ms is below the 1500 ms sleep used for late calls, so those replies miss
     * their sync.
     */
    static RPCPoolConfig serve(final ThriftRpcServer server, int port) throws Exception {
        ThriftJobsTest.serve(port, new ThriftJobsTest.Start() {
            public void start() throws Exception {
                server.start();
            }
        });
        RPCPoolConfig config = new RPCPoolConfig();
        config.setIp("127.0.0.1");
        config.setPort(port);
        config.setClassName(JhssRPCService.AsyncClient.class.getName());
        config.setTransport("nonblocking");
        config.setMaxWait(1000);
        return config;
    }

    static class PooledClient extends AsyncBaseClient<JhssRPCService.AsyncClient> {
        final GenericObjectPool pool;

        PooledClient(RPCPoolConfig config) {
            pool = new GenericObjectPool(new RPCAsyncPoolFacroty<JhssRPCService.AsyncClient>(config));
        }

        public RPCAsyncConnection makeConn() {
            try {
                return (RPCAsyncConnection) pool.borrowObject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A connection that does not report idle is destroyed through invalidateObject, so the
         * pool does not lend it again.
         */
        public void returnConn(RPCAsyncConnection conn) {
            try {
                if (conn.isIdle()) {
                    pool.returnObject(conn);
                } else {
                    pool.invalidateObject(conn);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A null name leaves the parameter out; the test expects that call to fail.
     */
    static void call(RPCAsyncConnection<JhssRPCService.AsyncClient> conn, String name, String sleep) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (name != null) {
            params.put("name", name);
        }
        if (sleep != null) {
            params.put("sleep", sleep);
        }
        conn.getClient().getFromRPC(params, conn.getMethodCallback());
    }

    @Test
    public void asyncCallsAreFilledBySync() throws Exception {
        PooledClient client = new PooledClient(serve(new JhssRPCService.Processor<SlowUpper>(new SlowUpper())));
        // Each Response here is requested just before its call, and the test reads them in that
        // same order.
        Response<Object> first = client.getResponse(DECODE);
        call(client.getConn(), "ann", null);
        Response<Object> second = client.getResponse(null);
        call(client.getConn(), "bob", null);
        client.sync();
        assertEquals("ANN", first.getT());
        assertEquals("BOB", ParamUtil.getFromByte((ByteBuffer) second.getT()));
        // Two idle connections after sync: the two calls borrowed separate connections, and both
        // came back idle.
        assertEquals(2, client.pool.getNumIdle());

        Response<Object> late = client.getResponse(DECODE);
        call(client.getConn(), "cid", "1500");
        client.sync();
        // 1500 ms exceeds the 1000 ms maxWait, so sync returns before the reply and the response
        // stays null.
        assertNull(late.getT());
        Response<Object> next = client.getResponse(DECODE);
        // The call after a late one still gets its own answer, EVE, not the late CID.
        call(client.getConn(), "eve", null);
        client.sync();
        assertEquals("EVE", next.getT());

        Response<Object> failed = client.getResponse(DECODE);
        call(client.getConn(), null, null);
        client.sync();
        try {
            failed.getT();
            fail("a call the server dropped");
        } catch (IllegalStateException expected) {
        }

        // A borrowed connection counts as active until destroyConn removes it from the pool.
        client.getConn();
        assertEquals(1, client.pool.getNumActive());
        client.destroyConn();
        assertEquals(0, client.pool.getNumActive());
    }

    static class MultiplexClient extends AsyncMultiplexBaseClient {
        final GenericObjectPool pool;

        MultiplexClient(RPCPoolConfig config) {
            // The factory maps the service name upper to the async client class; getClient below
            // looks the client up by that class.
            pool = new GenericObjectPool(new RPCAsyncMultiplexPoolFacroty(config,
                    Collections.<String, Class<?>>singletonMap("upper", JhssRPCService.AsyncClient.class)));
        }

        public RPCAsyncMultiplexConnection makeConn() {
            try {
                return (RPCAsyncMultiplexConnection) pool.borrowObject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void returnConn(RPCAsyncMultiplexConnection conn) {
            try {
                if (conn.isIdle()) {
                    pool.returnObject(conn);
                } else {
                    pool.invalidateObject(conn);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Response<Object> call(MultiplexClient client, Map<String, String> params) throws Exception {
        Response<Object> res = client.getResponse(DECODE);
        RPCAsyncMultiplexConnection conn = client.getConn();
        conn.getClient(JhssRPCService.AsyncClient.class).getFromRPC(params, conn.getMethodCallback());
        return res;
    }

    @Test
    public void multiplexedCallsReachTheNamedService() throws Exception {
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("upper", new JhssRPCService.Processor<SlowUpper>(new SlowUpper()));
        int port = ThriftJobsTest.freePort();
        // This server uses TBinaryProtocol and is paired below with protocol default in the client
        // config.
        RPCPoolConfig config = serve(new ThriftRpcServer(port, 4, processor) {
            protected TProtocolFactory getTProtocolFactory() {
                return new TBinaryProtocol.Factory();
            }
        }, port);
        config.setProtocol("default");
        MultiplexClient client = new MultiplexClient(config);
        Response<Object> res = call(client, Collections.singletonMap("name", "dan"));
        client.sync();
        assertEquals("DAN", res.getT());

        Map<String, String> slow = new HashMap<String, String>();
        slow.put("name", "late");
        slow.put("sleep", "1500");
        Response<Object> late = call(client, slow);
        client.sync();
        assertNull(late.getT());
        res = call(client, Collections.singletonMap("name", "eve"));
        client.sync();
        assertEquals("EVE", res.getT());

        // A slow call is left in flight and its connection destroyed; a fresh call afterwards
        // still succeeds on a new connection.
        call(client, slow);
        client.destroyConn();
        assertEquals(0, client.pool.getNumActive());
        res = call(client, Collections.singletonMap("name", "fay"));
        client.sync();
        assertEquals("FAY", res.getT());
    }
}
