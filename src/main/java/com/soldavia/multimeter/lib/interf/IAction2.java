/*
 * Two-argument callback: onResult receives one value of type T and one of type K.
 */
package com.soldavia.multimeter.lib.interf;

public interface IAction2<T, K> {
    void onResult(T t, K k);
}
