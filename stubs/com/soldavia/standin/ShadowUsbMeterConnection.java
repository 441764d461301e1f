// Stand-in for the meter's USB end, a device (see the class comment).
package com.soldavia.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the meter's USB end (a device is not rebuilt here): Robolectric's
 * UsbDeviceConnection puts every bulk transfer, IN ones too, into one outgoing pipe, so nothing
 * could come back. Here each bulk OUT transfer goes to the meter on the cable, and each bulk IN
 * transfer gets the next frame that the meter sent, or -1 when none came within the timeout, as a
 * device does. As on a device, transfers work only on the endpoints of an interface claimed on
 * this connection, and a claim is refused while another app or driver holds the interfaces. It
 * extends Robolectric's ShadowUsbDeviceConnection so the rest keeps working. Registered for all
 * runs through robolectric.properties (shadows=).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbMeterConnection extends ShadowUsbDeviceConnection {
    /** The meter on the cable; none while null. */
    public static volatile MeterStandIn meter;
    /** Another app or driver holds the interfaces: claims are refused. */
    public static volatile boolean interfacesHeld;
    private final List<UsbInterface> claimed = new ArrayList<>();

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // force is ignored here, unlike Android, where it detaches a kernel driver holding the
        // interface.
        return !interfacesHeld && claimed.add(intf);
    }

    private boolean isClaimed(UsbEndpoint endpoint) {
        for (UsbInterface intf : claimed) {
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                if (intf.getEndpoint(i).getAddress() == endpoint.getAddress()) return true;
            }
        }
        return false;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        MeterStandIn m = meter;
        try {
            if (m == null || !isClaimed(endpoint)) return -1;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // OUT transfers ignore timeout and always report all length bytes sent.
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
