/*
 * Relays the system USB attach and detach broadcasts as app-local broadcasts, so components
 * listening through LocalBroadcastManager learn of devices without registering for the system
 * actions. Any other action is ignored.
 */
package com.soldavia.multimeter.lib.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.app.Consts;

public class UsbConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Loger.i("base UsbConnectionReceiver action："+intent.getAction());
        if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
            // The relayed intent carries no extras, so listeners learn only that a device came,
            // not which one.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Consts.ACTION_USB_DEVICE_ATTACHED));
        }else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Consts.ACTION_USB_DEVICE_DETACHED));
        }
    }


}
