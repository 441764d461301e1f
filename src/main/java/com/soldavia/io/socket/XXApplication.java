/*
 * Keeps one lazily created USBHelper per application under a lock. releaseUSBHelper drops the
 * reference without calling release on the helper, and the next getUsbHelper creates a fresh one.
 */
package com.soldavia.io.socket;

import android.app.Application;

public class XXApplication extends Application {
    private Object lock = new Object();
    protected USBHelper usbHelper;




    public USBHelper getUsbHelper() {
        synchronized (lock) {
            if (usbHelper == null) {
                usbHelper = new USBHelper();
            }
            return usbHelper;
        }
    }

    public void releaseUSBHelper() {
        synchronized (lock) {
            usbHelper = null;
        }
    }


}
