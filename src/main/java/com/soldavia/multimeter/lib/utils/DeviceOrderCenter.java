/*
 * One shared instance, created lazily by its holder class, forwards each command to the Writer
 * that CommManager holds at that moment. conn must run first to build the link, and disConn stops
 * it. Each command fetches the Writer at call time and skips sending when there is none.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;

import com.soldavia.io.socket.CommManager;
import com.soldavia.io.socket.IDeviceOrderAction;
import com.soldavia.io.socket.Writer;
import com.soldavia.multimeter.lib.app.Consts;

/**
 * The one way the screens talk to the meter: builds the link through CommManager and hands each
 * command on to its Writer. Commands do nothing while there is no link.
 */
public class DeviceOrderCenter {
    /**
     * Preference with the meter's address; Consts.IPSERVICE when none is set.
     */
    public static final String SP_DEVICE_IP = "DEVICE_IP";

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private DeviceOrderCenter() {
    }

    public static DeviceOrderCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param commType CommManager.COMM_TYPE_NET (1) or CommManager.COMM_TYPE_USB (2)
     */
    public int conn(Context cnt, int commType, IDeviceOrderAction action) {
        // The address comes from saved preferences, and both ports are fixed constants.
        String ip = new SharedPreferencesHelper(cnt).get(SP_DEVICE_IP, Consts.IPSERVICE);
        // Returns CommManager's build result unchanged.
        return CommManager.getInstance().build(cnt, commType, ip, Consts.PORT_SER, Consts.PORT, action);
    }

    public void disConn() {
        CommManager.getInstance().stop();
    }

    /**
     * Fetched on every call instead of being cached, so the Writer of a rebuilt link is picked up.
     */
    private Writer writer() {
        return CommManager.getInstance().getWriter();
    }

    public void exit() {
        Writer writer = writer();
        if (writer != null) writer.exit();
    }

    public void setIP(byte ipEnd, int port) {
        Writer writer = writer();
        if (writer != null) writer.setIP(ipEnd, port);
    }

    public void init(byte measureType) {
        Writer writer = writer();
        if (writer != null) writer.setInit(measureType);
    }

    public void getWaveData() {
        Writer writer = writer();
        if (writer != null) writer.getWaveData();
    }

    public void setHeartBeat() {
        Writer writer = writer();
        if (writer != null) writer.setHeartBeat();
    }

    public void setDmmReq(byte measureType) {
        Writer writer = writer();
        if (writer != null) writer.setDmmReq(measureType);
    }

    public void setFirmwareUpdateBegin(int fileLength, int checkSum, byte allPackageCount, byte ver1, byte ver2, byte ver3, byte hardwareVer) {
        Writer writer = writer();
        if (writer != null) writer.setFirmwareUpdateBegin(fileLength, checkSum, allPackageCount, ver1, ver2, ver3, hardwareVer);
    }

    public void setFirmwareUpdateData(byte[] data, byte packageIndex) {
        Writer writer = writer();
        if (writer != null) writer.setFirmwareUpdateData(data, packageIndex);
    }

    /**
     * Loaded on the first getInstance call, and class initialisation guarantees a single instance
     * even when the first calls arrive at the same time.
     */
    private static class SingletonHolder {
        private static final DeviceOrderCenter INSTANCE = new DeviceOrderCenter();
    }
}
