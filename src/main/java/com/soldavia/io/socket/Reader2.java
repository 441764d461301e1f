/*
 * Receives UDP datagrams in a loop and parses them into the same packets as Reader. Each packet is
 * two CMD.HEAD bytes, two command bytes, a length at offsets 4 and 5, a checksum at offset 6 and
 * the payload, and verified packets go to IDeviceOrderAction.OnResult. Each datagram passes
 * through checkData, which parses complete packets and keeps incomplete data in buff until later
 * datagrams complete it. stop clears isRuning and closes the socket, so a blocked receive throws
 * and run ends.
 */
package com.soldavia.io.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Reader2 implements Runnable {

    public DatagramSocket mSocket;
    /**
     * temp holds MAX bytes, and DatagramSocket truncates a longer datagram to that size.
     */
    public static final int MAX = 2048, ERR = -1, BUFF = 9999;
    byte[] temp = new byte[MAX], buff;
    byte[] resultData;

    int buffEnd = 0;

    IDeviceOrderAction iDataAction;

    static final int MIN = 7;

    /**
     * volatile so that a stop from another thread is seen by the receive loop.
     */
    volatile boolean isRuning = true;

    public Reader2(DatagramSocket scoket, IDeviceOrderAction iDataAction) {
        buff = new byte[4096];
        mSocket = scoket;
        this.iDataAction = iDataAction;
    }

    public void stop() throws IOException {
        isRuning = false;
        mSocket.close();
    }

    public static void e(String msg) {
        Logger.e("Read>>" + msg);
    }

    @Override
    public void run() {

        while (isRuning) {
            e("  run.");
            // temp is reused for every datagram, so bytes kept past this iteration must be copied
            // into buff or a new array, as the parsing methods do.
            DatagramPacket dataPacket = new DatagramPacket(temp, temp.length);
            try {
                e("  run..");
                mSocket.receive(dataPacket);

                e("  data..." + isRuning);

                e("  data..." + dataPacket.getAddress() + " port:" + dataPacket.getPort());
                e("  data..." + dataPacket.getLength() + " Offset:" + dataPacket.getOffset());

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < dataPacket.getLength(); i++) {
                    sb.append(ByteHelper.format(dataPacket.getData()[i]));
                }

                e("send>>>>:" + sb.toString());

                checkData(dataPacket.getData(), dataPacket.getLength(), false);
            } catch (Exception e) {
                e.printStackTrace();
                // Only a closed socket ends the loop; other failures are printed and receiving
                // continues.
                if (mSocket.isClosed()) isRuning = false;
            }
        }
    }

    int len = 0;

    /**
     * 校验
     */
    public boolean checkSum(byte[] result, int dataLength) {
        int eno = dataLength + MIN;
        boolean isChecked = false;
        int sum = 0;
        byte checkSum = ERR;
        for (int i = 0; i < eno; i++) {
            if (i == 6) {
                checkSum = result[i];
            } else {
                sum = sum + result[i];
            }
        }
        byte[] sumBytes = ByteHelper.intToBytes(sum);
        e("  checkSum..." + ByteHelper.format(sumBytes[1]) + " srcSum:" + checkSum + " sum:" + (sum & 0xff));

        if (sumBytes[1] == checkSum)
            isChecked = true;

        return isChecked;
    }

    /**
     * Unlike Reader, a packet with a bad checksum is skipped through clearDataFromBuff just like a
     * good one, and only the bytes after it are parsed further.
     */
    private int getOrder(byte[] result, int dataLength, boolean fromBuff) {
        if (dataLength > MIN) {
            e("  result[0] >>" + (result[0] == CMD.HEAD) + " 2:"
                    + (result[1] == CMD.HEAD) + "11:" + result[0] + " 22:" + CMD.HEAD);

            if (result[0] == CMD.HEAD && result[1] == CMD.HEAD) {
                e("  validateData...4>>" + result[4] + " 5:" + result[5]);
                len = ByteHelper.mergeByte2Hex(result[5], result[4]);
                e("validateData  收到  len  " + len + " result.length:" + result.length);

                if (dataLength >= len + MIN) {
                    if (checkSum(result, len)) {

                        e("validateData  收到  cmd  " + ByteHelper.mergeByte2Hex(result[2], result[3]));
                        e("validateData  收到  length  " + len);

                        resultData = new byte[len];
                        System.arraycopy(result, MIN, resultData, 0, resultData.length);
                        if (iDataAction != null) {
                            iDataAction.OnResult(result[2], result[3], resultData);
                            e("call   iDataAction" + len);
                        }

                        clearDataFromBuff(result, dataLength, len, fromBuff);//移除已处理数据
                        return dataLength - len - MIN;
                    } else {
                        e("validateData  收到  checkSum 不对的数据");
                        clearDataFromBuff(result, dataLength, len, fromBuff);//移除已处理数据
                        return ERR;
                    }
                }
            }
        }
        return BUFF;//存入Buff缓冲区
    }

    /**
     * Example: 25 bytes holding a packet with length field 8 leave 25 - 8 - 7 = 10 bytes, copied
     * from offset 15 and re-checked; for buff they also move to the front and buffEnd becomes 10.
     */
    private void clearDataFromBuff(byte[] result, int dataLength, int lenFromData, boolean fromBuffer) {
        int leftLength = dataLength - lenFromData - MIN;
        resultData = new byte[leftLength];
        int start = lenFromData + MIN;
        System.arraycopy(result, start, resultData, 0, leftLength);
        e("clearDataFromBuff  " + start + "  leftLength  " + leftLength + " fromBuffer:" + fromBuffer);
        if (fromBuffer) {//移动
            System.arraycopy(resultData, 0, result, 0, resultData.length);
            buffEnd = resultData.length;
            e("clearDataFromBuff buff left data:" + resultData.length + "buffEnd:" + buffEnd);
        }
        checkData(resultData, leftLength, fromBuffer);//再次检查剩余数据
    }


    public boolean checkData(byte[] data, int dataLength, boolean fromBuffer) {
        int code = getOrder(data, dataLength, fromBuffer);//解析数据
        e("send>>>> code:" + code + " fromBuffer:" + fromBuffer);

        if (!fromBuffer) {
            if (code == BUFF) {
                e("add to buffer  收到  >>>>  " + dataLength + "  buffEnd:" + buffEnd);
                // A chunk larger than buff empties the buffer; one that only overflows it replaces
                // the buffered bytes from offset 0.
                if (dataLength > buff.length) {
                    e("add to buffer  数据超过buffer长度 丢弃:" + dataLength);
                    buffEnd = 0;
                    return false;
                }
                if (buffEnd + dataLength > buff.length) {
                    buffEnd = 0;
                    e("add to buffer  收到数据要爆了，移到0  ");
                }
                System.arraycopy(data, 0, buff, buffEnd, dataLength);
                if (buffEnd != 0) {
                    buffEnd = buffEnd + dataLength;
                    // bytes before the first packet header can never be parsed: drop them
                    int head = 0;
                    while (head + 1 < buffEnd && (buff[head] != CMD.HEAD || buff[head + 1] != CMD.HEAD)) head++;
                    // Example: 5 buffered bytes plus a 10-byte datagram give 15; a header at
                    // offset 3 shifts bytes 3 to 14 down, leaving 12. If no header is found,
                    // nothing is dropped.
                    if (head + 1 < buffEnd) {
                        System.arraycopy(buff, head, buff, 0, buffEnd - head);
                        buffEnd = buffEnd - head;
                    }
                    if (buffEnd > MIN) {
                        checkData(buff, buffEnd, true);
                    }
                } else {
                    buffEnd = buffEnd + dataLength;
                }
                e("add to buffer  收到  len  " + buffEnd);
            }
        }
        return false;
    }
}
