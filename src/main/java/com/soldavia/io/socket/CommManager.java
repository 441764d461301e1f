package com.soldavia.io.socket;

import android.content.Context;
import android.text.TextUtils;

import com.soldavia.io.socket.interf.IReader;
import com.soldavia.io.socket.interf.IWriter;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Process-wide singleton holding the single active reader/writer pair for the USB or network link.
 */
public class CommManager {
    public static final int COMM_TYPE_NET = 1;
    public static final int COMM_TYPE_USB = 2;
    static int buildCount;

    public Writer getWriter() {
        return this.writer;
    }

    public Reader reader;
    Writer writer;
    int commType = -1;

    private CommManager() {
    }

    private DatagramSocket receiveSocket = null;

    public static final CommManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns -1 when required input is missing: no USB device, or an empty IP or a zero port, and
     * when socket creation fails; in that case the previous writer is left unchanged.
     */
    public int build(Context cnt, int commType, String serviceIP, int servicePort, int portRead, IDeviceOrderAction action) {
        try {
            // Tears down the old link when the transport type changes. Rebuilding with the same
            // type stops only the old reader, which frees its socket and thread.
            if (this.commType != -1 && this.commType != commType) {
                stop();
            } else if (reader != null) {
                reader.stop();
            }
            Logger.e("build..." + (buildCount ++ ));
            IWriter iWriter = null;
            IReader iReader = null;
            switch (commType) {
                case COMM_TYPE_USB:
                    if (ByteHelper.getApp(cnt).getUsbHelper().usbDevice == null) {
                        Logger.e("usbDevice不能为空");
                        return -1;
                    } else {
                        iWriter = new USBWriter(cnt.getApplicationContext());
                        iReader = new USBReader(cnt.getApplicationContext());
                        break;
                    }

                case COMM_TYPE_NET:
                    if (TextUtils.isEmpty(serviceIP) || servicePort == 0 || portRead == 0) {
                        Logger.e("serviceIP||servicePort||portRead不能为空");
                        return -1;
                    } else {
                        iWriter = new NetWriter(cnt,serviceIP, servicePort);
                        iReader = new NetReader(portRead);
                        break;
                    }
            }
            // An unknown commType falls through to here with null reader and writer sources.
            this.commType = commType;

            this.writer = new Writer(iWriter);
            this.reader = new Reader(iReader, action);
        } catch (SocketException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * The reader is stopped but its reference is kept, while the writer is closed and cleared.
     */
    public void stop() {
        Logger.e("  stop.");
        if (reader != null) {
            reader.stop();
        }
        Logger.e("  stop...");
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
    private static class SingletonHolder {
        private static final CommManager INSTANCE = new CommManager();
    }
}
