/*
 * Runnable read loop that polls the shared USBHelper's bulk IN endpoint and passes each received
 * chunk to the ICheckData callback. It ends when stop is called, when the helper reports no
 * connection, or on any exception, and it does not wait for a reconnect. setICheckData must be
 * called before data arrives, because a null callback throws and ends the loop.
 */
package com.soldavia.io.socket;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.soldavia.io.socket.interf.ICheckData;
import com.soldavia.io.socket.interf.IReader;

public class USBReader implements IReader {
    public static final String TAG = "USBReader";
    Context cnt;
    ICheckData iCheckData;
    public static final int MAX = 2048;
    /**
     * The same array is passed to every callback and overwritten by the next read, so a receiver
     * that keeps data must copy it.
     */
    byte[] temp = new byte[MAX];
    volatile boolean isRuning = true;

    public USBReader(Context _cnt) {
        this.cnt = _cnt;
    }

    @Override
    public void setICheckData(ICheckData check) {
        iCheckData = check;
    }

    @Override
    public void stop() {
        isRuning = false;
    }

    public static void e(String data) {
        Logger.e("USBReader>>>" + data);
    }

    @Override
    public void run() {
        try {
            e("begin read:" + isRuning);
            USBHelper usbHelper = ByteHelper.getApp(cnt).getUsbHelper();
            while (isRuning) {
                if (usbHelper != null && usbHelper.isConn()) {
                    UsbDeviceConnection con = usbHelper.con;
                    UsbEndpoint endpointIn = usbHelper.endpointIn;
                    // A 50 ms timeout keeps the stop flag checked often. A result of -1 (timeout
                    // or error) is followed by a 200 ms pause instead of a callback.
                    int len = con.bulkTransfer(endpointIn, temp, temp.length, 50);
                    if (-1 != len) {
                        Reader.console(temp, len, TAG);
                        iCheckData.callback(temp, len);
                    } else {
                        Thread.sleep(200);
                    }
                    e("read:" + len);
                } else {
                    isRuning = false;
                    return;
                }
            }
        } catch (Exception e) {
            isRuning = false;
            e.printStackTrace();
            e("read:" + e);

        }
    }
}
