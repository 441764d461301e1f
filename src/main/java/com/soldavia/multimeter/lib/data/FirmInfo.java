/*
 * Mutable holder with public fields and no logic; the strings start null and size and checkSum
 * start at zero.
 */
package com.soldavia.multimeter.lib.data;

public class FirmInfo {
    public String name;
    public String version;
    public String url;
    public String des;
    public int size;
    public int checkSum;
}
