/*
 * Finds an attached USB device whose vendor id equals VENDOR_ID and product id equals PRO_ID, gets
 * the user's permission for it, and opens an interface that has both a bulk IN and a bulk OUT
 * endpoint. check is the entry point: it stores the context, scans, and either asks for permission
 * or connects at once, and a granted permission broadcast leads back to permissionAllow. The
 * connection and endpoint fields are shared state that USBReader and USBWriter read directly, and
 * isConn needs all three of them set. The context passed to check is used for the scan, the
 * receiver and the permission request. The optional callback fires once a connection attempt has
 * got past interface selection.
 */
package com.soldavia.io.socket;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

public class USBHelper {
    private static final int CODE_REQUEST = 291;
    public static final int PRO_ID = 0x18A;
    /**
     * While this is 0, every vendor and product test in this class fails, so no device is ever
     * selected.
     */
    public int VENDOR_ID = 0;
    Context cnt;
    UsbEndpoint endpointOut;
    UsbEndpoint endpointIn;
    UsbManager usbManager;
    UsbDevice usbDevice;
    /**
     * con, endpointIn and endpointOut are read directly by USBReader and USBWriter.
     */
    UsbDeviceConnection con;
    IAction callback;
    UsbPermissionActionReceiver mUsbPermissionActionReceiver;
    private String USB_PERMISSION = "com.soldavia.oscilloscope.usb.permission";
    /**
     * Set true when permission is requested and false just before openDevice in permissionAllow;
     * no method in this class reads it.
     */
    public boolean usbPermiReq = false;
    public boolean isConn(){
        i(" connDeviceAndInitOper isConn: con != null"+(con != null )+"(endpointOut != null):"+(endpointOut != null) +"(endpointIn != null):"+(endpointIn != null));
        return con != null && endpointOut != null && endpointIn != null;
    }

    public interface IAction{
        void callback();
    }

    /**
     * Tears down in a set order: the permission receiver is unregistered first so the next
     * requestPermi registers a fresh one, then the connection is closed, then the device and
     * endpoints are cleared. usbManager and callback are kept, so a later check reuses the same
     * callback.
     */
    public void release(){
        if (mUsbPermissionActionReceiver != null) {
            cnt.unregisterReceiver(mUsbPermissionActionReceiver);
            i(" unregisterReceiver release--->");
            mUsbPermissionActionReceiver = null;
        }
        if(con != null){
            con.close();
            con = null;
        }
        usbDevice = null;
        if(endpointOut != null){
            endpointOut = null;
        }
        if(endpointIn != null){
            endpointIn = null;
        }


        i("FrontBack release---> usbDevice is null ？"+(usbDevice == null)) ;

    }



    public void i(String data){
        Logger.e("示波器 USBHelper>> "+data);
    }

    public void setCallback(IAction callback) {
        this.callback = callback;
    }

    /**
     * Reports whether the device already stored is still among the attached devices, without
     * storing a device or asking for permission. It returns false when no device was stored
     * before, even if a matching one is attached. Any exception thrown inside is swallowed and
     * also gives false.
     */
    public boolean isUsbDeviceExistNoSetD(Context cnt) {
        try{

            usbManager = (UsbManager) cnt.getSystemService(Context.USB_SERVICE);

            Map<String, UsbDevice> deviceList = usbManager
                    .getDeviceList();



            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            UsbDevice device;



            i("isUsbDeviceExistNoSetD "+ deviceList.keySet().size() +" usbDevice is null？ "+(usbDevice == null));
            if(deviceList.keySet().size() == 0){
                i("isUsbDeviceExistNoSetD ");
            }else{
                // No earlier device means there is nothing to confirm, so the scan is skipped.
                if(usbDevice == null){
                    return false;
                }
                while (iterator.hasNext()) {
                    device = iterator.next();
                    if(device!= null) {
                        i("isUsbDeviceExistNoSetD 剩余 VendorId" + device.getVendorId() + " ProductId:" + device.getProductId() + " VENDOR_ID:" + VENDOR_ID + " PRO_ID:" + PRO_ID+" 值："+ (VENDOR_ID != 0 && device.getVendorId() == VENDOR_ID && device.getProductId() == PRO_ID));
                        if (VENDOR_ID != 0 && device.getVendorId() == VENDOR_ID && device.getProductId() == PRO_ID) {
                            i("isUsbDeviceExistNoSetD 当前设备还在.." + VENDOR_ID + " has:"+(usbDevice != null && usbManager.hasPermission(usbDevice)));
                          return true;
                        }
                    }
                }
            }
        }catch (Exception e){
        }

        return false;
    }
    /**
     * Returns true only when a matching device is attached and permission is already held. When no
     * device is stored yet, the first match is stored. When permission is missing, a request is
     * started and false is returned, and the answer arrives later through the receiver. Note that
     * the permission test uses the stored usbDevice, which is the earlier device if one was
     * already stored. Exceptions give false.
     */
    public boolean isUsbDeviceExist(Context cnt) {
        try{

            usbManager = (UsbManager) cnt.getSystemService(Context.USB_SERVICE);

            Map<String, UsbDevice> deviceList = usbManager
                    .getDeviceList();



            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            UsbDevice device;

            i("isUsbDeviceExist "+ deviceList.keySet().size());
            if(deviceList.keySet().size() == 0){
                i("isUsbDeviceExist ");
            }else{
                while (iterator.hasNext()) {
                    device = iterator.next();
                    if(device != null) {
                        i("isUsbDeviceExist 剩余 VendorId" + device.getVendorId() + " ProductId:" + device.getProductId() + " VENDOR_ID:" + VENDOR_ID + " PRO_ID:" + PRO_ID+" 值："+ (VENDOR_ID != 0 && device.getVendorId() == VENDOR_ID && device.getProductId() == PRO_ID));

                        if (VENDOR_ID != 0 && device.getVendorId() == VENDOR_ID && device.getProductId() == PRO_ID) {
                            if(usbDevice == null){
                                this.usbDevice = device;
                            }

                            i("isUsbDeviceExist 当前设备还在.." + VENDOR_ID + " has:"+usbManager.hasPermission(usbDevice));
                            if (!usbManager.hasPermission(usbDevice)) {
                                requestPermi();
                                return false;
                            }

                            return true;
                        }

                    }
                }
            }
        }catch (Exception e){
        }

        return false;
    }


    /**
     * 连接usb 设备
     * @param cnt
     * @return
     */
    public boolean connExistDevice(Context cnt) {
        // A true result reconnects through permissionAllow, whose rescan first releases any open
        // connection.
        boolean has = isUsbDeviceExist(cnt);
        i("示波器 connExistDevice has:" + has);
        if(has){
            permissionAllow();
        }
        return has;
    }


    /**
     * The application context is kept rather than the caller's, and later scans, receiver
     * registration and permission requests all use it.
     */
    public void check(Context _cnt){
        i("check");
        cnt = _cnt.getApplicationContext();
        findUsbDevice();
        if( usbDevice == null){
            return ;
        }

        if(!usbManager.hasPermission(usbDevice)){
            requestPermi();
            return ;
        }
        i("permissionAllow");
        permissionAllow();
    }

    /**
     * Any open connection is released first, so this always begins from a closed state. That
     * release also unregisters a pending permission receiver. A device stored before is forgotten
     * unless it is still attached.
     */
    private void findUsbDevice(){
        if(con != null){
            i("findUsbDevice release ");
            release();
        }
        if( cnt == null){
            return ;
        }
        // Cleared before the scan so that a detached device is not kept as current.
        usbDevice = null;

        usbManager = (UsbManager) cnt.getSystemService(Context.USB_SERVICE);

        Map<String, UsbDevice> deviceList = usbManager
                .getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        UsbDevice device;
        i("findUsbDevice 2 "+deviceList.keySet().size());
        if(deviceList.keySet().size() == 0){
            return ;
        }

        while (iterator.hasNext()) {
            device = iterator.next();
            if(device == null) continue;
            i("findUsbDevice VendorId" + device.getVendorId()+" ProductId:"+device.getProductId()+" fi:"+VENDOR_ID+ " usbDevice is null? " +(usbDevice == null) );
            // The first attached device that matches wins, and the loop stops there.
            if (VENDOR_ID != 0  && device.getVendorId() == VENDOR_ID && device.getProductId() == PRO_ID){
                usbDevice = device;
                i("findUsbDevice usbDevice"+ usbDevice);
                break;
            }
        }
    }



    /**
     * The receiver is registered once, until release unregisters it, however often permission is
     * asked for.
     */
    private void requestPermi(){
        i("没有权限");
        usbPermiReq = true;
        Intent intent = new Intent(USB_PERMISSION);
        PendingIntent permissionIntent = PendingIntent.getBroadcast(cnt, 0, intent, 0);
        if (mUsbPermissionActionReceiver == null) {
            mUsbPermissionActionReceiver = new UsbPermissionActionReceiver();
            IntentFilter filter = new IntentFilter(USB_PERMISSION);
            cnt.registerReceiver(mUsbPermissionActionReceiver, filter);
        }
        // The answer comes back as a broadcast with action USB_PERMISSION, handled by
        // UsbPermissionActionReceiver.
        usbManager.requestPermission(usbDevice, permissionIntent);
    }
    /**
     * On a grant that carries a device extra, it calls permissionAllow, which rescans the device
     * list rather than using the device from the extra. A denial is only logged, and usbPermiReq
     * stays true.
     */
    private class UsbPermissionActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            i("Permission denied for action:" + action);
            if (USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    UsbDevice  device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                        if(device != null){
                            i("有权限了");
                            permissionAllow();
                        }
                    }
                    else {
                        i("Permission denied for device");
                    }
                }
            }
        }
    }


    /**
     * Rescans (closing any open connection), then walks the interfaces in index order. It only
     * looks at interfaces whose class is 10 or 2, and takes the first of them that has both a bulk
     * IN and a bulk OUT endpoint. For example, if interface 0 is class 2 with no bulk endpoints
     * and interface 1 is class 10 with bulk IN and OUT endpoints, interface 1 is chosen. It then
     * opens and claims that interface and fires the callback.
     */
    private void permissionAllow() {
        findUsbDevice();

        if (usbDevice == null){
            i( "permissionAllow: interfaceCount :" + (usbDevice == null));
            return;
        }

        UsbInterface usbInterface = usbDevice.getInterface(0);
        int interfaceCount = usbDevice.getInterfaceCount();

        i("UsbInterface: interfaceCount :"+interfaceCount);
        for (int k = 0; k < interfaceCount; k++) {
            UsbInterface candidate = usbDevice.getInterface(k);
            if (10 == candidate.getInterfaceClass()
                    || 2 == candidate.getInterfaceClass()) {
                i( "UsbInterface: usbInterface.getEndpointCount() :"+candidate.getEndpointCount());
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint usbEndpoint = candidate
                            .getEndpoint(j);
                    i( "UsbInterface: usbInterface.ep() :"+usbEndpoint.getType());
                    // Type 2 and directions 128 and 0 equal Android's UsbConstants for bulk
                    // transfer, device-to-host and host-to-device. Within one interface, a later
                    // endpoint of the same direction replaces an earlier one.
                    if (usbEndpoint.getType() == 2) {
                        if (usbEndpoint.getDirection() == 128) {
                            endpointIn = usbEndpoint;
                            i("UsbInterface:in");
                        } else if (usbEndpoint.getDirection() == 0) {
                            endpointOut = usbEndpoint;
                            i("UsbInterface:out");
                        }
                    }
                }
                // Both endpoints must come from the same interface. A half pair is cleared so that
                // it is not combined with an endpoint from a later interface.
                if (endpointIn == null || endpointOut == null ) {
                    endpointIn = null;
                    endpointOut = null;
                    usbInterface = null;
                }else{
                    usbInterface = candidate;
                    break;
                }
            }
        }
        if (usbInterface == null){
            return;
        }
        i("UsbInterface:2" + endpointIn.getMaxPacketSize() + " usbEndpointIn max:"+endpointOut.getMaxPacketSize()+" device id:"+usbDevice.getDeviceId()+"address :"+ endpointIn.getAddress());

        usbPermiReq = false;
        con = usbManager.openDevice(usbDevice);
        if (con != null) {
            // Passing true lets Android detach a kernel driver that holds the interface.
            if (con.claimInterface(usbInterface, true)) {
                i( "connDeviceWithUSB 初始化成功，可用了  6666");
            } else {
                i("connDeviceWithUSB 无通信权限  close");
                // Claim failure closes the connection and returns before the callback, so callers
                // see isConn false.
                release();
                return;
            }
        } else {
            // When openDevice returns null, only a toast is shown. The callback below still runs,
            // and isConn then reports false.
            i("usbManager.openDevice(usbDevice) 失败");
            Toast.makeText(cnt,"usb 打开失败，请退出示波器和万用表，再试",Toast.LENGTH_SHORT).show();
        }


        // The callback runs on the thread that reached permissionAllow: either the caller of check
        // or connExistDevice, or the thread that delivers the permission broadcast.
        if(callback != null){
            i( "connDeviceWithUSB callback  6666");
            callback.callback();
        }
    }
}
