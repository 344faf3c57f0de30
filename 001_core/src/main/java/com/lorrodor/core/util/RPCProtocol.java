/*
 * Lists the Thrift wire protocols a caller can pick; each constant builds a new protocol over the
 * given transport. DEFAULT gives the binary protocol, and COMPACT, TUPLE and JSON give the Thrift
 * protocols of those names. Both ends of a connection must use the same encoding.
 */
package com.lorrodor.core.util;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.transport.TTransport;

public enum RPCProtocol{

    DEFAULT{
        @Override
        public TProtocol get(TTransport trans) {
            return new TBinaryProtocol(trans);
        }
    },
    COMPACT{
        @Override
        public TProtocol get(TTransport trans) {
            return new TCompactProtocol(trans);
        }
    },
    TUPLE{
        @Override
        public TProtocol get(TTransport trans) {
            return new TTupleProtocol(trans);
        }
    },
    JSON{
        @Override
        public TProtocol get(TTransport trans) {
            return new TJSONProtocol(trans);
        }
    };
    
    public abstract TProtocol get(TTransport transport);
}
