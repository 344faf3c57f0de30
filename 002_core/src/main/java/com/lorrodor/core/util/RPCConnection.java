package com.lorrodor.core.util;

import java.io.Closeable;

/**
 * 对象连接
 *
 * @param <Client>
 */
public interface RPCConnection<Client> extends Closeable {

    /**
     * The returned client is what callers drive; whether it may be reused depends on the idle flag
     * set through setIdle.
     */
    Client getClient();

    /**
     * 该链接是否空闲
     *
     * @return
     */
    boolean isIdle();

    /**
     * Callers flip this to mark the connection taken or returned, so it must be reset when a
     * borrowed connection is handed back.
     */
    void setIdle(boolean idle);

    /**
     * 心跳是否有效
     *
     * @return
     */
    boolean heartbeat();
}
