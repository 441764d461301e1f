/*
 * Splits incoming byte chunks into framed packets and passes each verified packet's two command
 * bytes and payload to IDeviceOrderAction.OnResult. A packet has two CMD.HEAD bytes, two command
 * bytes, a length at offsets 4 and 5, a checksum at offset 6 and then the payload, so it spans len
 * + MIN bytes. The IReader, run on a cached pool, delivers chunks to callback. checkData parses
 * packets straight from a chunk and appends an incomplete chunk to buff, which is then re-parsed
 * with fromBuffer set. buff, buffEnd, len and resultData are shared by these mutually recursive
 * methods, and none of them synchronizes.
 */
package com.soldavia.io.socket;

import com.soldavia.io.socket.interf.ICheckData;
import com.soldavia.io.socket.interf.IReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Reader implements ICheckData {
    /**
     * getOrder's codes: ERR after a checksum failure, BUFF when no complete packet is present; a
     * successful parse instead returns the count of bytes left after the packet.
     */
    public static final int ERR = -1, BUFF = 9999;

    static final int MIN = 7;

    /**
     * 命令到返回 数据解析
     */
    byte[] buff, resultData;

    /**
     * 待解析的数据长度
     */
    int len = 0, buffEnd = 0;

    IDeviceOrderAction iDataAction;

    private ExecutorService mThreadPool;


    public long time1, time2;


    /**
     * 读取数据
     */
    IReader iReader;


    /**
     * The reader receives this object as its data checker before it is started on the pool.
     */
    public Reader(IReader iReader, IDeviceOrderAction iDataAction) {
        buff = new byte[4096];
        mThreadPool = Executors.newCachedThreadPool();
        this.iDataAction = iDataAction;
        this.iReader = iReader;
        iReader.setICheckData(this);
        this.buffEnd = 0;
        mThreadPool.execute(iReader);
    }

    /**
     * The reader is stopped before the pool shuts down, and the wait for the reading task lasts at
     * most one second.
     */
    public void stop() {
        if (iReader != null) {
            iReader.stop();
        }
        if (mThreadPool != null) {
            mThreadPool.shutdown();
            try {
                // A closed socket lets its port go only once the reading thread has left receive,
                // so a new link can bind the same port after this.
                mThreadPool.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chunks longer than three bytes that start with 0x30 and then 0x30 or 0x31 are not parsed;
     * they call setResetUSB with 2 on the CommManager writer instead. The result is always false.
     */
    @Override
    public boolean callback(byte[] data, int length) {
        console(data, length, " 设备中收到新数据了>>>> ");
        if (data.length > 3 && length > 3) {
            e("查看有没有 3031 " + data[0] + " result[1]:" + data[1]);
            if (data[0] == 0x30 && (data[1] == 0x30 || data[1] == 0x31)) {
                e("收到3031数据了");
                CommManager.getInstance().writer.setResetUSB((byte) 2);
                return false;
            }
        }

        return checkData(data, length, false);
    }

    public static void e(String msg) {
        Logger.e("Read>>" + msg);
    }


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
     * 获取命令
     */
    private int getOrder(byte[] data, int dataLength, boolean fromBuff) {
        if (dataLength > MIN) {
            e("getOrder 检查头>> 1：" + (data[0] == CMD.HEAD) + " 2:" + (data[1] == CMD.HEAD) + " 总长：" + dataLength);
            if (data[0] == CMD.HEAD && data[1] == CMD.HEAD) {
                e("getOrder 长度...4>>低位:" + data[4] + "5>>高位:" + data[5]);

                len = ByteHelper.mergeByte2Hex(data[5], data[4]);
                e("getOrder  收到  Order len  " + len + " 数据包长度:" + data.length);

                if (dataLength >= len + MIN) {
                    if (checkSum(data, len)) {

                        e("getOrder  收到  cmd  " + ByteHelper.mergeByte2Hex(data[2], data[3]));

                        resultData = new byte[len];
                        System.arraycopy(data, MIN, resultData, 0, resultData.length);
                        if (iDataAction != null) {
                            iDataAction.OnResult(data[2], data[3], resultData);
                            e("getOrder 解析成功一条命令 回调 数据长度为" + len);
                        }

                        clearDataFromBuff(data, dataLength, len, fromBuff);//移除已处理数据
                        return dataLength - len - MIN;
                    } else {
                        e("getOrder  收到  checkSum 不对的数据");
                        // A bad packet from a fresh chunk is appended to buff, so
                        // validateAndClearData2 can drop bytes up to a later header and re-parse;
                        // a bad packet already in buff stays in place.
                        if (!fromBuff) {
                            e("getOrder  收到  checkSum 不对的数据 先copy到buffer 再移到下一个a5a5");
                            System.arraycopy(data, 0, buff, buffEnd, dataLength);
                            buffEnd = buffEnd + dataLength;
                            validateAndClearData2();
                            checkData(buff, buffEnd, true);
                        }
                        return ERR;
                    }
                } else {
                    e("getOrder  数据不够加到buffer");
                }
            }
        }
        return BUFF;//存入Buff缓冲区
    }

    /**
     * 清除 数据(解析了一条命令)
     */
    private void clearDataFromBuff(byte[] data, int dataLength, int lenFromData, boolean fromBuffer) {
        int leftLength = dataLength - lenFromData - MIN;
        resultData = new byte[leftLength];
        int start = lenFromData + MIN;
        System.arraycopy(data, start, resultData, 0, leftLength);
        e("clearDataFromBuff  " + start + "  剩下  " + leftLength + " 是否来自Buffer:" + fromBuffer);
        if (fromBuffer) {//移到buffer最前面
            System.arraycopy(resultData, 0, data, 0, resultData.length);
            buffEnd = resultData.length;
            e("clearDataFromBuff 是来自buff left data:" + resultData.length + "buffEnd:" + buffEnd);
        }

        e("clearDataFromBuff 后再次检查剩余数据 长度:" + resultData.length + " buffEnd:" + buffEnd + " 剩余:" + leftLength);
        console(resultData, leftLength);
        checkData(resultData, leftLength, fromBuffer);//再次检查剩余数据
    }


    /**
     * Only a fresh chunk (fromBuffer false) that getOrder answers with BUFF is stored; re-parses
     * of buff never append to it.
     */
    public boolean checkData(byte[] data, int dataLength, boolean fromBuffer) {
        int code = getOrder(data, dataLength, fromBuffer);//解析数据
        e("checkData  code:" + code + " 是否来自Buffer:" + fromBuffer);
        if (!fromBuffer) {
            if (code == BUFF) {//存入Buff缓冲区
                // On overflow, garbage before a later header is dropped first; if the chunk still
                // does not fit, all buffered bytes are discarded and the chunk is stored from
                // offset 0.
                if (buffEnd + dataLength > buff.length) {
                    e("checkData add to buffer  收到数据要爆了，请一部分>>>>  " + (buffEnd + dataLength) + "  buffEnd:" + buff.length);
                    validateAndClearData2();
                    consoleBuffer();
                    if (buffEnd + dataLength > buff.length) {
                        buffEnd = 0;
                        e("checkData add to buffer  收到数据要爆了，移到0  ");
                    }
                }

                System.arraycopy(data, 0, buff, buffEnd, dataLength);
                if (buffEnd != 0) {
                    e("checkData add to buffer  从" + buffEnd + "收到");
                    buffEnd = buffEnd + dataLength;
                } else {
                    e("checkData add to buffer  从0收到");
                    buffEnd = buffEnd + dataLength;
                }
                // buffEnd differing from dataLength means older bytes were already buffered, so
                // the joined data is re-parsed; a chunk stored alone was already checked by
                // getOrder.
                if (buffEnd > MIN && buffEnd != dataLength) {
                    e("checkData 从buffer buffEnd:" + buffEnd);
                    console(buff, buffEnd);
                    checkData(buff, buffEnd, true);
                }
                e("checkData add to buffer  收到  buffEnd:" + buffEnd);
                if (buffEnd > 0) {
                    consoleBuffer();
                }
            }
        }
        return false;
    }


    /**
     * Does nothing with fewer than MIN bytes buffered. The search for the next header starts at
     * offset 2. With no header at offset 0, the bytes before the next header are dropped and buff
     * is re-parsed; if no header is found, buff is unchanged.
     */
    private void validateAndClearData2() {
        if (buffEnd < MIN) {
            return;
        }

        int nextLength = -1;
        if (buff[0] == CMD.HEAD && buff[1] == CMD.HEAD) {
            for (int i = 2; i < buffEnd; i++) {
                if (i + 1 < buffEnd) {
                    if (buff[i] == CMD.HEAD && buff[i + 1] == CMD.HEAD) {
                        nextLength = i;
                        break;
                    }
                }
            }
            if (nextLength > 0) {
                len = ByteHelper.mergeByte2Hex(buff[5], buff[4]);
                e("getOrder  收到  Order len  " + len + " 数据包长度:" + buff.length);

                // the first packet claims more data than lies before the next header: drop it
                if (len + MIN > nextLength) {
                    // Example: buffEnd 20 with a length field of 10 needs 17 bytes, but the next
                    // header is at 12, so bytes 12 to 19 move to the front and buffEnd becomes 8.
                    byte[] cache = new byte[buffEnd - nextLength];
                    System.arraycopy(buff, nextLength, cache, 0, cache.length);
                    buffEnd = cache.length;
                    System.arraycopy(cache, 0, buff, 0, buffEnd);
                    checkData(buff, buffEnd, true);
                    e(" validateAndClearData: buffer  长度不够 移到下一条命令  >>>> 无法处理的数据头部丢掉 " + nextLength + "  buffEnd>>:" + buffEnd);
                }
            }
            return;
        }

        for (int i = 2; i < buffEnd; i++) {
            if (i + 1 < buffEnd) {
                if (buff[i] == CMD.HEAD && buff[i + 1] == CMD.HEAD) {
                    nextLength = i;
                    break;
                }
            }
        }
        if (nextLength > 0) {
            e(" validateAndClearData: buffer  收到  >>>> 无法处理的数据头部丢掉 " + nextLength + "  buffEnd:" + buffEnd);
            byte[] cache = new byte[buffEnd - nextLength];
            System.arraycopy(buff, nextLength, cache, 0, cache.length);
            buffEnd = cache.length;
            System.arraycopy(cache, 0, buff, 0, buffEnd);
            checkData(buff, buffEnd, true);
            e(" validateAndClearData: buffer  收到  >>>> 无法处理的数据头部丢掉 " + nextLength + "  buffEnd>>:" + buffEnd);
        }
    }

    /**
     * Drops the bytes before the first header found from offset 1 on, without re-parsing. If no
     * header is found and at least half of buff is filled, everything is discarded.
     */
    private void validateAndClearData() {
        e(" validateAndClearData:" + buff.length + "  buffEnd:" + buffEnd);
        int nextLength = -1;
        for (int i = 1; i < buffEnd; i++) {
            if (i + 1 < buffEnd) {
                if (buff[i] == CMD.HEAD && buff[i + 1] == CMD.HEAD) {
                    nextLength = i;
                    break;
                }
            }
        }
        e(" validateAndClearData:" + buff.length + "  buffEnd:" + buffEnd + " nextLength:" + nextLength);
        if (nextLength > 0) {
            e(" validateAndClearData: buffer  收到  >>>> 无法处理的数据头部丢掉 " + nextLength + "  buffEnd:" + buffEnd);
            byte[] cache = new byte[buffEnd - nextLength];
            System.arraycopy(buff, nextLength, cache, 0, cache.length);
            buffEnd = cache.length;
            System.arraycopy(cache, 0, buff, 0, buffEnd);
            e(" validateAndClearData: buffer  收到  >>>> 无法处理的数据头部丢掉 " + nextLength + "  buffEnd>>:" + buffEnd);
        } else if (nextLength == -1) {
            if (buffEnd >= buff.length / 2) {
                buffEnd = 0;
                e(" validateAndClearData: 没有找到 清除全部:" + buffEnd);
            }
        }

    }

    private void consoleBuffer() {
        console(buff, buffEnd);
    }

    public static void console(byte[] byteData, int length) {
        console(byteData, length, "");
    }

    public static void console(byte[] byteData, int length, String tag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ByteHelper.format(byteData[i]));
        }
        if (sb.length() > 0) {
            Logger.e(tag + " console >>>>:" + sb.toString());
        }
    }
}
