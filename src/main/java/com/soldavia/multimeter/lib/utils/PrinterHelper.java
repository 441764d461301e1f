/*
 * Looks for a printer on the local network by multicasting a short probe and listening for a reply
 * on the same socket. findPrinter opens one MulticastSocket with a receive timeout and starts a
 * ReadFromPrint listener on it. It then waits half a second and starts a sender thread. The two
 * threads share the socket and the volatile bIsFindPrinter flag: the listener sets the flag when a
 * reply starts with PRINTERRET, which ends the sender loop. The listener closes the socket on
 * success or after TIMEOUT, and leaves the last reply's source address and text in strIp and
 * strMsg.
 */
package com.soldavia.multimeter.lib.utils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class PrinterHelper {

	public static final String PRINTERRET = "HLK-";
    public static final String PRITERNAME = "X-431PRINTER-";
    public static final int PRINTERPORT = 7001;
    public static final String PRINTERPWD = "12345678";
    public static final String PRINTERPASSWORD = "dEKNC0";

    /**
     * Milliseconds; used both as the socket's receive timeout and as the listener's total time
     * limit.
     */
    private static final int TIMEOUT = 10000;

    private MulticastSocket ms;
    private String strIp, strMsg;
    Thread m_readFromPrint = null;
    /**
     * Written by the listener thread and read by the sender loop; volatile so each thread sees the
     * other's writes.
     */
    volatile boolean bIsFindPrinter = false;

	public void findPrinter() {
        try {
            ms = new MulticastSocket();
            ms.setSoTimeout(TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_readFromPrint = new ReadFromPrint(ms);
        m_readFromPrint.start();
        try {
            // Gives the listener thread time to start before the first probe goes out, so an early
            // reply is not lost.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Thread() {
            public void run() {
                try {
                    bIsFindPrinter = false;

                    // A time-to-live of 1 keeps the probe from being forwarded past the local
                    // network segment.
                    ms.setTimeToLive(1);
                    byte[] buffer = new byte[]{'H', 'L', 'K',};
                    InetAddress ipg = InetAddress.getByName("224.0.0.1");
                    final DatagramPacket dp = new DatagramPacket(buffer, buffer.length, ipg, 988);
                    // Sends the probe once a second until a printer answers; when the receiver
                    // gives up it closes the socket, and send throws.
                    while (!bIsFindPrinter) {
                        ms.send(dp);
                        Thread.sleep(1000);
                    }
                    ms.leaveGroup(ipg);
                    ms.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private class ReadFromPrint extends Thread {
        MulticastSocket ms;

        ReadFromPrint(MulticastSocket _ms) {
            ms = _ms;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            final DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            long start = System.currentTimeMillis();
            // Receives until a printer answers or TIMEOUT has passed, then closes the socket;
            // receive timeouts and errors are swallowed.
            while (!bIsFindPrinter && System.currentTimeMillis() - start < TIMEOUT) {
                try {
                    ms.receive(dp);
                    final InetAddress ipa = dp.getAddress();
                    // Drops the leading "/" that InetAddress.toString puts before the literal
                    // address when no host name is held.
                    strIp = ipa.toString().substring(1);
                    // Only the received length is decoded, with the platform default charset; a
                    // datagram longer than the 1024-byte buffer arrives truncated.
                    strMsg = new String(buffer, 0, dp.getLength());
                    // A reply with another prefix leaves the flag false, so listening goes on
                    // while strIp and strMsg keep that non-matching reply.
                    bIsFindPrinter = strMsg.startsWith(PRINTERRET);
                } catch (Exception e) {
                    // 超时或出错后继续接收
                }
            }
            ms.close();
        }
    }
}
