/*
 * Turns a raw RPC result object into a value of type T.
 */
package com.lorrodor.core.util.rpc;

public interface Builder<T> {
   public T build(Object o);
}
