/*
 * Callback contract taking a byte buffer and its valid length.
 */
package com.soldavia.io.socket.interf;

public interface ICheckData
{
    public boolean callback(byte[] data, int len);
}
