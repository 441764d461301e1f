/*
 * Receives UDP datagrams on a local port in a loop and passes each one's bytes and length to the
 * ICheckData callback. run is meant for its own thread. stop clears the flag and closes the
 * socket, so a blocked receive throws and the loop ends.
 */
package com.soldavia.io.socket;

import com.soldavia.io.socket.interf.ICheckData;
import com.soldavia.io.socket.interf.IReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class NetReader implements IReader {
    public DatagramSocket receiveSocket;
    public final static int MAX = 2048;
    ICheckData iCheckData;
    /**
     * A single buffer is reused for every packet, so the callback must copy what it needs before
     * the next receive; only the first length bytes belong to the current datagram.
     */
    byte[] temp = new byte[MAX];
    volatile boolean isRuning = true;

    public NetReader(int portRead) throws SocketException {
        receiveSocket = new DatagramSocket(portRead);
    }

    @Override
    public void stop() {
        isRuning = false;
        if (receiveSocket != null) {
            receiveSocket.close();
            receiveSocket = null;
        }
    }

    @Override
    public void run() {
        while (isRuning) {
            DatagramPacket packet = new DatagramPacket(temp, temp.length);
            try {
                receiveSocket.receive(packet);
                if (iCheckData!=null){
                    // If no callback is set yet, the packet is read and then dropped.
                    iCheckData.callback(packet.getData(), packet.getLength());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setICheckData(ICheckData iCheckData) {
        this.iCheckData = iCheckData;
    }
}
