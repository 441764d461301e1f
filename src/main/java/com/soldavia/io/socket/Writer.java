/*
 * Queues framed commands to an IWriter on a pool of two threads, so every send is asynchronous and
 * its failures are only printed. Each command method builds a payload, frames it with
 * ByteHelper.buildMsg under a CMD code, and hands it to sendWithThread. setHeartBeat keeps one
 * pool thread busy in a loop while isRun is true, leaving the other thread for commands. close
 * clears that flag, shuts the pool down and releases the IWriter.
 */
package com.soldavia.io.socket;

import com.soldavia.io.socket.interf.IWriter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Writer {
    IWriter writer;

    public Writer(IWriter iWriter) {
        writer = iWriter;
    }

    /**
     * With the heartbeat running, commands are served by the single remaining thread, so they go
     * out one at a time in queue order.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

    /**
     * Send errors are printed, not returned. After close, execute rejects new tasks, and that
     * rejection is caught here too.
     */
    public void sendWithThread(byte[] buff) {
        try {
            mThreadPool.execute(() -> {
                if (writer != null) {
                    try {
                        writer.send(buff);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void e(String data) {
        Logger.e("Writer>>" + data);
    }

    /**
     * 检测万用表
     */
    public void setDmmReq(byte valueType) {
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_DMM_REQ, valueType);
        sendWithThread(buff);
    }

    /**
     * 断开连接
     */
    public void close() {
        // The heartbeat loop sees the cleared flag on its next pass, at most about 1.5 s later.
        isRun = false;
        if (mThreadPool != null) {
            // shutdown does not interrupt running tasks, so sends that were already queued still
            // go to the writer before release.
            mThreadPool.shutdown();
        }
        if (writer != null) {
            writer.release();
        }

    }

    long lastHeartBeat;
    volatile boolean isRun = false;

    /**
     * 1.5秒一次
     */
    public synchronized void setHeartBeat() {
        // Guards against starting a second heartbeat loop.
        if (isRun == true) {
            return;
        }
        isRun = true;
        lastHeartBeat = System.currentTimeMillis();
        mThreadPool.execute(() -> {
            while (isRun) {
                try {
                    if (sendHeartBeat()) {
                        lastHeartBeat = System.currentTimeMillis();
                    }
                    // About four missed beats at 1.5 s apart cross the 6000 ms limit, counted from
                    // the start of the loop before the first success.
                    if (System.currentTimeMillis() - lastHeartBeat > 6000L) {
                        e("发送心跳4次失败>>>>>>>");
                        // The loop only ends: nothing is closed or notified. Because isRun is
                        // false again, a later setHeartBeat can start a new loop.
                        isRun = false;
                    }
                    e("sendHeartBeat>>>>>>>");
                    Thread.sleep(1500L);
                } catch (Exception e) {
                    e.printStackTrace();
                    isRun = false;
                }
            }
        });
    }

    /**
     * This counts as success whenever send did not throw.
     */
    private boolean sendHeartBeat() {//1.5秒一次
        try {
            if (writer != null) {
                byte[] buff = ByteHelper.buildMsg(CMD.CMD_HEART_BEAT, (byte) 0x0);
                writer.send(buff);
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return false;
        }
    }

    /**
     * 获取波形数据
     */
    public void getWaveData() {
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_GET_WAVE, (byte) 0x0);
        sendWithThread(buff);
    }

    /**
     * 发送初始化
     */
    public void setInit(byte valueType) {
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_INIT, valueType);
        sendWithThread(buff);
    }

    /**
     * 重启
     */
    public void setResetUSB(byte valueType) {
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_RESET_USB, valueType, CMD.CMD_PUBLIC);
        sendWithThread(buff);
    }

    /**
     * 设置IP地址
     */
    public void setIP(byte valueType, int ip) {
        // The payload is 5 bytes: valueType first, then the four bytes of intToByteArray's result
        // in reverse index order (index 3 first).
        byte[] ints = new byte[5];
        ints[0] = valueType;
        byte[] vb = ByteHelper.intToByteArray(ip);
        ints[1] = vb[3];
        ints[2] = vb[2];
        ints[3] = vb[1];
        ints[4] = vb[0];
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_IP, ints, CMD.CMD_PUBLIC);
        sendWithThread(buff);
    }

    /**
     * 退出
     */
    public void exit() {
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_EXIT, (byte) 0x1, CMD.CMD_PUBLIC);
        sendWithThread(buff);
    }

    /**
     * 硬件升级 1 开始
     */
    public void setFirmwareUpdateBegin(int fileLength, int checkSum, byte allPackageCount, byte ver1, byte ver2, byte ver3, byte hardwareVer) {
        // The 13-byte payload is laid out as bytes 0 to 3 for the file length and bytes 4 to 7 for
        // the checksum, each with intToByteArray's bytes reversed. Byte 8 holds the package count,
        // bytes 9 to 11 the three version bytes, and byte 12 the hardware version.
        byte[] val = new byte[13];
        byte[] length = ByteHelper.intToByteArray(fileLength);
        val[0] = length[3];
        val[1] = length[2];
        val[2] = length[1];
        val[3] = length[0];
        byte[] checkSumList = ByteHelper.intToByteArray(checkSum);
        val[4] = checkSumList[3];
        val[5] = checkSumList[2];
        val[6] = checkSumList[1];
        val[7] = checkSumList[0];
        val[8] = allPackageCount;
        val[9] = ver1;
        val[10] = ver2;
        val[11] = ver3;
        val[12] = hardwareVer;
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_FIRMWARE_UPDATE_INIT, val, CMD.CMD_PUBLIC);
        sendWithThread(buff);
    }

    /**
     * 硬件升级 2 传输数据
     */
    public void setFirmwareUpdateData(byte[] _val, byte packageIndex) {
        // The package index is prefixed to the chunk, so a 512-byte chunk becomes a 513-byte
        // payload.
        byte[] val = new byte[1 + _val.length];
        val[0] = packageIndex;
        System.arraycopy(_val, 0, val, 1, _val.length);
        byte[] buff = ByteHelper.buildMsg(CMD.CMD_FIRMWARE_UPDATE, val, CMD.CMD_PUBLIC);
        sendWithThread(buff);

    }

}
