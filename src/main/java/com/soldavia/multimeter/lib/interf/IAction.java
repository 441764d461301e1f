/*
 * Callback with one method, onResult, which receives a single value of type T.
 */
package com.soldavia.multimeter.lib.interf;

public interface IAction<T> {
    void onResult(T t);
}
