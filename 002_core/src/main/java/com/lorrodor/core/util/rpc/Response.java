package com.lorrodor.core.util.rpc;

public class Response<T> {

    private Builder<T> builder;

    public Response(Builder<T> builder) {
        this.builder = builder;
    }

    /**
     * Without a builder, the raw data is cast unchecked; a wrong type fails at the caller's
     * assignment, not here. A failed call throws here with its cause.
     */
    public T getT() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        if (builder != null) {
            return builder.build(this.data);
        }
        return (T) this.data;
    }

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    private Exception exception;

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
