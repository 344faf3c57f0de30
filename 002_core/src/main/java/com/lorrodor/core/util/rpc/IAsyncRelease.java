package com.lorrodor.core.util.rpc;

/**
 * 产生一个连接,自动回收连接接口
 *
 */
public interface IAsyncRelease {
    /**
     * 同步步骤
     */
    void sync();

    /**
     * 同步后释放连接池
     */
    void destroyConn();

}
