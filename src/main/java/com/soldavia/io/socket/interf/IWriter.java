/*
 * Writer contract: send may throw on a byte array; release separately.
 */
package com.soldavia.io.socket.interf;

public interface IWriter
{
    void send(byte[] data) throws Exception;

    void release();


}
