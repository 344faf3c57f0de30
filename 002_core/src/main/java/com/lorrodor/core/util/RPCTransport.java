/*
 * Maps each transport kind to a factory for a Thrift client transport to ip:port; DEFAULT, FRAMED
 * and FAST are or wrap a TSocket, which by Thrift's design is not connected until the caller opens
 * it.
 */
package com.lorrodor.core.util;

import java.io.IOException;

import org.apache.thrift.transport.TFastFramedTransport;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * 链接Transport
 */
public enum RPCTransport {
    DEFAULT {
        @Override
        public TTransport get(String ip, int port) {
            return new TSocket(ip, port);
        }
    }, FRAMED {
        @Override
        public TTransport get(String ip, int port) {
            return new TFramedTransport(new TSocket(ip, port));
        }
    }, FAST {
        @Override
        public TTransport get(String ip, int port) {
            return new TFastFramedTransport(new TSocket(ip, port));
        }
    }, NONBLOCKING {
        @Override
        public TTransport get(String ip, int port) throws IOException {
            // Only this kind's constructor can throw IOException, which is why the abstract get
            // declares it.
            return new TNonblockingSocket(ip, port);
        }
    };

    public abstract TTransport get(String ip, int port) throws IOException;
}
