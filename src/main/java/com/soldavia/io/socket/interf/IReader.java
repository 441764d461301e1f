/*
 * Runnable reader contract that accepts an ICheckData callback and a stop.
 */
package com.soldavia.io.socket.interf;

public interface IReader extends Runnable
{
    void setICheckData(ICheckData iCheckData);

    void stop();
}
