/*
 * Callback that takes two command bytes and a payload array.
 */
package com.soldavia.io.socket;

public interface IDeviceOrderAction {
    void OnResult(byte cmd1, byte cmd2, byte[] data);
}
