/*
 * Builds command frames for the device link and converts between bytes, ints and hex text. Each
 * frame holds two HEAD bytes, cmd1, cmd2, a 16-bit payload length stored low byte first, the IPEnd
 * byte, a zero byte, a checksum at index 8, and then the payload from index 9. checkSum has to run
 * last, after every other byte of the frame is set.
 */
package com.soldavia.io.socket;

import android.content.Context;

import java.util.Formatter;

public class ByteHelper {
    /**
     * Written into index 6 of every frame; because it is a mutable static, a change affects all
     * frames built afterwards.
     */
    public static byte IPEnd = 0x65;

    /**
     * Parses base-16 text and keeps the low 8 bits, so "a5" gives (byte) 0xA5; text that is not
     * hex throws NumberFormatException.
     */
    public static byte hexTobyte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /**
     * Reads the bytes big-endian, so {0x01, 0x2C} gives 300; with more than four bytes, the
     * earliest ones are shifted out of the int.
     */
    public static int bytesToInt(byte[] bytes) {
        int res = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            res += (bytes[i] & 0xFF) << (8 * (bytes.length - i - 1));
        }
        return res;
    }


    /**
     * Skips index 8, the checksum slot, so the same sum can check a received frame whose slot is
     * already filled. Bytes are added as signed values, but the cast keeps the low 8 bits, which
     * equal the unsigned sum mod 256.
     */
    public static byte checkSum(byte[] data) {
        long sum = 0;
        for (int j = 0; j < data.length; j++) {
            if (j == 8) {
                continue;
            }
            sum += data[j];
        }
        return (byte) sum;
    }

    /**
     * Gives two lowercase hex digits, and a negative byte prints unsigned, so -91 becomes "a5".
     */
    public static String format(byte value) {
        return new Formatter().format("%02x", value).toString();
    }

    public static byte[] buildMsg(byte cmd1, byte[] data) {
        return buildMsg(cmd1, data, CMD.CMD_HEADER_MULT);
    }

    /**
     * For a 300-byte payload, intToBytes gives {0x01, 0x2C}, so msg[4]=0x2C and msg[5]=0x01;
     * lengths above 65535 lose their high bits.
     */
    public static byte[] buildMsg(byte cmd1, byte[] data, byte cmd2) {
        byte[] lengthBytes = intToBytes(data.length);
        byte[] msg = new byte[9 + data.length];
        Logger.e("  cmd...length>>" + data.length + " cmd 0:" + format(lengthBytes[0]) + "  1:" + format(lengthBytes[1]));
        Logger.e("  cmd...2>>" + mergeByte2Hex(lengthBytes[0], lengthBytes[1]) + " length:" + data.length);

        msg[0] = CMD.HEAD;
        msg[1] = CMD.HEAD;
        msg[2] = cmd1;
        msg[3] = cmd2;
        msg[4] = lengthBytes[1];
        msg[5] = lengthBytes[0];
        msg[6] = (byte) (IPEnd & 0xFF);
        msg[7] = 0x00;
        Logger.e("  cmd...4>>" + mergeByte2Hex(msg[4], msg[5]) + " length:" + data.length);

        System.arraycopy(data, 0, msg, 9, data.length);
        // Runs after the payload copy because the checksum covers the payload bytes as well.
        msg[8] = checkSum(msg);

        Logger.e("  checkSum..." + format(msg[8]));

        return msg;
    }

    public static byte[] buildMsg(byte cmd1, byte flag) {
        return buildMsg(cmd1, flag, CMD.CMD_HEADER_MULT);
    }

    /**
     * Fixed 10-byte frame whose length field is 1 and whose only payload byte, at index 9, is
     * flag.
     */
    public static byte[] buildMsg(byte cmd1, byte flag, byte cmd2) {
        byte[] msg = new byte[10];
        msg[0] = CMD.HEAD;
        msg[1] = CMD.HEAD;
        msg[2] = cmd1;
        msg[3] = cmd2;
        msg[4] = 0x01;
        msg[5] = 0x00;
        msg[6] = (byte) (IPEnd & 0xFF);
        msg[7] = 0x00;
        msg[9] = flag;

        msg[8] = checkSum(msg);
        return msg;
    }

    public static XXApplication getApp(Context context) {
        return ((XXApplication) (context.getApplicationContext()));
    }



    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }



    /**
     * Keeps only the low 16 bits, with the high byte at index 0 and the low byte at index 1.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[2];
        src[0] = (byte) ((value & 0xFF00) >> 8);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    public static int mergeByte2Hex(byte big, byte lit) {
        return (big & 0xFF) << 8 | (lit & 0xFF);
    }

}
