/*
 * Builds a Thrift client transport to ip and port. DEFAULT is a plain TSocket, while FRAMED and
 * FAST wrap that socket in a framed transport, which a server reading framed messages needs. The
 * transport is returned unopened.
 */
package com.lorrodor.core.util;

import org.apache.thrift.transport.TFastFramedTransport;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public enum RPCTransport {

    DEFAULT{
        @Override
        public TTransport get(String ip, int port) {
            return new TSocket(ip, port);
        }
    },
    FRAMED{
        @Override
        public TTransport get(String ip, int port) {
            return new TFramedTransport(new TSocket(ip, port));
        }
    },
    FAST{

        @Override
        public TTransport get(String ip, int port) {
           return new TFastFramedTransport(new TSocket(ip, port));
        }
    };

    public abstract TTransport get(String ip, int port);
    
}
