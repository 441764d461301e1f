package com.soldavia.io.socket;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.soldavia.io.socket.interf.IWriter;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends each frame as one UDP datagram to a fixed host and port, opening a new socket for every
 * send. On API 29 and above it tries to bind that socket to the current Wi-Fi Network, which is
 * fetched by reflection and cached in network. Exceptions are logged and swallowed, so the caller
 * sees no error.
 */
public class NetWriter implements IWriter {
    Network network;
    Context cnt;
    String ip;
    int port;

    /**
     * Only stores the target; no socket is opened and no host lookup is made until send.
     */
    public NetWriter(Context cnt, String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.cnt = cnt;
    }

    /**
     * 通过反射调用 WifiManager.getCurrentNetwork() 获取当前 Wi-Fi 网络
     */
    private void invokeNetWork() {
        // If the lookup or the call fails, network stays null and send goes on without binding.
        try {
            Method currentNetwork = WifiManager.class.getMethod("getCurrentNetwork");
            currentNetwork.setAccessible(true);
            network = (Network) currentNetwork.invoke(cnt.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        } catch (Exception e) {
            e("ip:" + ip + " port:" + port + "    bindSocket err...." + e);
            e.printStackTrace();
        }


    }

    public static void e(String msg) {
        Logger.e("Writer>>" + msg);
    }

    @Override
    public void send(byte[] data) {
        try {

            // Resolved again on every send; an address literal needs no DNS lookup, but a host
            // name may.
            InetAddress inetAddress = InetAddress.getByName(ip);
            Reader.console(data,data.length,"NetWriter");
            DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, port);
            e("ip:" + ip + " port:" + port + " data.length:" + data.length + " inetAddress:" + inetAddress.getHostAddress());
            DatagramSocket datagramSocket = new DatagramSocket();
            // Binding errors are caught here on their own, so the datagram is still sent over the
            // default route.
            if (Build.VERSION.SDK_INT>=29){
                try {
                    // A null result is tried again on each later send, because network is cached
                    // only once it is non-null.
                    if (network==null){
                        invokeNetWork();
                    }
                    if (network!=null){
                        network.bindSocket(datagramSocket);
                    }
                } catch (Exception e) {
                    e("ip:" + ip + " port:" + port + " data.length:" + data.length + " bindSocket err....");
                    e.printStackTrace();
                }
            }
            datagramSocket.send(packet);
            datagramSocket.close();
        }catch (Exception e){
            e("ip:" + ip + " port:" + port + " data.length:" + data.length + " err....");
            e.printStackTrace();
        }
    }


    /**
     * Holds no socket between sends, so there is nothing to free here.
     */
    @Override
    public void release() {

    }
}
