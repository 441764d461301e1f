/*
 * Commands a device link offers: start, stop reading, disconnect, and read measurement type and
 * data.
 */
package com.soldavia.multimeter.lib.app;

import java.util.List;

public interface IDeviceCmd {
    void start();

    void stopReadData();

    void dissConn();

    boolean isShowWaveView();

    byte getMeasureType();

    List<Float> getDeviceData();
}
