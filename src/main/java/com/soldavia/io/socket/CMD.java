/*
 * Byte constants for the frame header, command codes and reply flags. A negative literal and a
 * (byte) cast above 127 give the same bits, so CMD_FIRMWARE_UPDATE_INIT equals CMD_INIT and
 * CMD_FIRMWARE_UPDATE equals CMD_DMM_REQ as byte values.
 */
package com.soldavia.io.socket;

public class CMD {
    public static final byte HEAD = (byte) 0xA5;
    public static final byte CMD_INIT = -16;
    public static final byte CMD_HEART_BEAT = -80;
    public static final byte CMD_READ = -128;
    public static final byte CMD_IP = -32;
    /**
     * Default cmd2 that ByteHelper.buildMsg puts at index 3 when the caller passes none.
     */
    public static final byte CMD_HEADER_MULT = 0x21;
    public static final byte CMD_EXIT = -31;
    public static final byte CMD_GET_WAVE = -48;
    public static final byte CMD_DMM_REQ = -15;
    public static final byte CMD_RESET_USB = -30;

    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_FAIL = 0;
    public static final int FLAG_ANSWER = 32768;
    public static final int SUM_FLAG = 255;
    public static final byte CMD_FIRMWARE_UPDATE_INIT = (byte) 240;
    public static final int CMD_ANSWER_DATA = 0;
    public static final byte CMD_FIRMWARE_UPDATE = (byte) 241;
    public static final int FIRMWARE_UPLOAD_PACKAGE_LENGTH = 1024;
    public static final byte CMD_PUBLIC = 0;
}
