/*
 * Sends each buffer synchronously on the shared USBHelper's bulk OUT endpoint with a 50 ms
 * timeout. It throws when the helper is missing or not connected, or when the transfer fails.
 */
package com.soldavia.io.socket;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.soldavia.io.socket.interf.IWriter;

public class USBWriter implements IWriter {
    Context cnt;



    public USBWriter(Context _cnt) {
        cnt = _cnt;

    }

    public static final String TAG = "USBWriter";

    public static void e(String data) {
        Logger.e("Writer>>USBWriter>>>" + data);
    }

    @Override
    public void send(byte[] buff) throws Exception {
        Reader.console(buff, buff.length, TAG);
        USBHelper usbHelper = ByteHelper.getApp(cnt).getUsbHelper();
        if (usbHelper != null && usbHelper.isConn()) {
            UsbDeviceConnection con = usbHelper.con;
            UsbEndpoint endpointOut = usbHelper.endpointOut;
            // A failed or timed-out transfer returns -1 and throws, like a send with no connection.
            int result = con.bulkTransfer(endpointOut, buff, buff.length, 50);
            e("result:" + result);
            if (result < 0) throw new Exception("USB发送失败");
        } else {
            throw new Exception("USB已经关闭");
        }
    }

    @Override
    public void release() {
        if (ByteHelper.getApp(cnt).getUsbHelper() != null)
            ByteHelper.getApp(cnt).getUsbHelper().release();
    }
}
