/*
 * Five-argument callback: onResult receives one value each of types T, M, K, N and J, in that
 * order.
 */
package com.soldavia.multimeter.lib.interf;

public interface IAction3<T, M, K, N, J> {
    void onResult(T t, M m, K k, N n, J j);
}
