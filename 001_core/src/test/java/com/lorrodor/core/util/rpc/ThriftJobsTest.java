/*
 * Integration tests for the Thrift RPC helpers, run against real servers on free local ports. Each
 * server runs in a daemon thread started by serve, which returns only once the port accepts
 * connections, so no call races server start-up. Upper is the one service implementation; it
 * serializes its reply with ParamUtil, so every caller decodes the result with getFromByte. The
 * tests reach it through a synchronous ThriftRpcClient subclass, the library's async client, and
 * JhssRPCClient configured by a properties file; a separate test checks the classes the protocol
 * and transport enums produce.
 */
package com.lorrodor.core.util.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrodor.core.TestClasspath;
import com.lorrodor.core.util.ParamUtil;
import com.lorrodor.core.util.RPCProtocol;
import com.lorrodor.core.util.RPCTransport;
import com.lorrodor.core.util.thrift.JhssRPCClient;
import com.lorrodor.core.util.thrift.JhssRPCService;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.async.TAsyncClientManager;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFastFramedTransport;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingSocket;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

public class ThriftJobsTest {

    /**
     * The remote service: answers with the serialized "name" parameter, upper-cased.
     */
    public static class Upper implements JhssRPCService.Iface {
        /**
         * A request without a "name" entry throws NullPointerException inside the service.
         */
        public ByteBuffer getFromRPC(Map<String, String> params) {
            return ParamUtil.getFromByte((Object) params.get("name").toUpperCase());
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the operating system pick an unused port; the socket is closed at once, so
        // the port is free only until something else binds it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    public static void awaitPort(int port) throws Exception {
        // 100 attempts 50 ms apart give the server about five seconds to start listening before
        // the test fails.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        fail("nothing listens on " + port);
    }

    /**
     * Runs a blocking start() in a daemon thread and waits until the port answers.
     */
    public interface Start {
        void start() throws Exception;
    }

    public static void serve(int port, final Start start) throws Exception {
        Thread thread = new Thread() {
            public void run() {
                try {
                    start.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The thread is a daemon because start() blocks forever while serving and must not keep
        // the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        awaitPort(port);
    }

    static class UpperClient extends ThriftRpcClient {
        UpperClient(String host, int port) {
            super(host, port);
        }

        /**
         * The transport comes from ThriftRpcClient's host and port and must be opened before the
         * client uses it. It is closed in finally, so every call opens its own connection.
         */
        Object call(String name) throws Exception {
            TTransport transport = getTTransport();
            transport.open();
            try {
                JhssRPCService.Client client = new JhssRPCService.Client(getTProtocol(transport));
                return ParamUtil.getFromByte(client.getFromRPC(Collections.singletonMap("name", name)));
            } finally {
                transport.close();
            }
        }
    }

    @Test
    public void syncServerAnswersAFramedCompactClient() throws Exception {
        int port = freePort();
        final ThriftRpcServer server = new ThriftRpcServer(port, 2, new JhssRPCService.Processor<Upper>(new Upper()));
        serve(port, new Start() {
            public void start() throws Exception {
                server.start();
            }
        });
        assertEquals("ANN", new UpperClient("127.0.0.1", port).call("ann"));
        try {
            // Host and port are checked when the transport is requested: a null host and port 0
            // each raise a RuntimeException with the messages asserted here.
            new UpperClient(null, port).call("x");
            fail();
        } catch (RuntimeException e) {
            assertEquals("host ip is null!", e.getMessage());
        }
        try {
            new UpperClient("127.0.0.1", 0).call("x");
            fail();
        } catch (RuntimeException e) {
            assertEquals("host port error. port=0", e.getMessage());
        }
    }

    @Test
    public void asyncClientHandsItsCallbackTheFinishedCall() throws Exception {
        int port = freePort();
        final ThriftRpcServer server = new ThriftRpcServer(port, 2, new JhssRPCService.Processor<Upper>(new Upper()));
        serve(port, server::start);
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        TAsyncClientManager manager = new TAsyncClientManager();
        // Thrift's async client always frames its messages, here with the compact protocol, so
        // this call succeeding shows the server reads framed compact requests.
        new JhssRPCService.AsyncClient(new TCompactProtocol.Factory(), manager, new TNonblockingSocket("127.0.0.1", port))
                .getFromRPC(Collections.singletonMap("name", "eve"), new AsyncMethodCallback<JhssRPCService.AsyncClient.getFromRPC_call>() {
                    public void onComplete(JhssRPCService.AsyncClient.getFromRPC_call call) {
                        try {
                            // Callbacks run on the manager's selector thread; results and errors
                            // both go into the queue so the test thread can wait on them with a
                            // timeout.
                            answers.add(ParamUtil.getFromByte(call.getResult()));
                        } catch (TException e) {
                            answers.add(e);
                        }
                    }

                    public void onError(Exception e) {
                        answers.add(e);
                    }
                });
        assertEquals("EVE", answers.poll(5, TimeUnit.SECONDS));
        // Stops the manager's selector thread.
        manager.stop();
    }

    @Test
    public void protocolsAndTransportsAreTheNamedOnes() {
        TTransport socket = new TSocket("127.0.0.1", 1);
        // Each enum constant builds the named Thrift protocol or transport class for the given
        // socket or host and port.
        assertTrue(RPCProtocol.DEFAULT.get(socket) instanceof TBinaryProtocol);
        assertTrue(RPCProtocol.COMPACT.get(socket) instanceof TCompactProtocol);
        assertTrue(RPCProtocol.TUPLE.get(socket) instanceof TTupleProtocol);
        assertTrue(RPCProtocol.JSON.get(socket) instanceof TJSONProtocol);
        assertTrue(RPCTransport.DEFAULT.get("127.0.0.1", 1) instanceof TSocket);
        assertTrue(RPCTransport.FRAMED.get("127.0.0.1", 1) instanceof TFramedTransport);
        assertTrue(RPCTransport.FAST.get("127.0.0.1", 1) instanceof TFastFramedTransport);
    }

    @Test
    public void jhssClientCallsTheConfiguredServer() throws Exception {
        int port = freePort();
        final TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
        serve(port, new Start() {
            public void start() {
                // Args defaults to the binary protocol over an unframed socket, so this passing
                // shows JhssRPCClient's default client settings match those.
                new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                        .processor(new JhssRPCService.Processor<Upper>(new Upper()))).serve();
            }
        });
        // The file holds the default ip and port, plus "up" and "down" entries whose colon is
        // escaped for the properties format. "down" points at a fresh free port where nothing
        // listens.
        TestClasspath.put("properties/rpcClient.properties", "ip=127.0.0.1\nport=" + port
                + "\nup\\:ip=127.0.0.1\nup\\:port=" + port + "\ndown\\:ip=127.0.0.1\ndown\\:port=" + freePort() + "\n");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", "bob");
        assertEquals("BOB", JhssRPCClient.sendRPCRequest(params));
        assertEquals("BOB", JhssRPCClient.sendRPCRequest("up", params));
        // A call to an address where nothing listens returns null instead of throwing.
        assertNull(JhssRPCClient.sendRPCRequest("down", params));
    }
}
