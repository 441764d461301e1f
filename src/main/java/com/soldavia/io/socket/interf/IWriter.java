package com.soldavia.io.socket.interf;

/**
 * Sends byte packets; send may throw, and release frees the writer.
 */
public interface IWriter
{
    void send(byte[] p) throws Exception;

    void release();


}
