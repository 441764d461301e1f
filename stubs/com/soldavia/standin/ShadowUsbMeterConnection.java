// Stand-in for the meter's USB end, a device (see the class comment).
package com.soldavia.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the meter's USB end (a device is not rebuilt here): Robolectric's
 * UsbDeviceConnection puts every bulk transfer, IN ones too, into one outgoing pipe, so nothing
 * could come back. Here each bulk OUT transfer goes to the meter on the cable, and each bulk IN
 * transfer gets the next frame that the meter sent, or -1 when none came within the timeout, as a
 * device does. It extends Robolectric's ShadowUsbDeviceConnection so claimInterface and the rest
 * keep working. Registered for all runs through robolectric.properties (shadows=).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbMeterConnection extends ShadowUsbDeviceConnection {
    /** The meter on the cable; none while null. */
    public static volatile MeterStandIn meter;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        MeterStandIn m = meter;
        try {
            if (m == null) return -1;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                m.fromUsb(buffer, length);
                return length;
            }
            byte[] frame = m.toUsb(timeout);
            if (frame == null) return -1;
            int n = Math.min(frame.length, length);
            System.arraycopy(frame, 0, buffer, 0, n);
            return n;
        } catch (Exception e) {
            return -1;
        }
    }
}
