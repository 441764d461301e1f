// Stand-in for the multimeter itself, a device (see the class comment).
package com.soldavia.standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the multimeter itself (a device is not rebuilt here): a UDP responder on
 * 127.0.0.1 that speaks the meter's protocol, and over USB through ShadowUsbMeterConnection; it
 * answers over the link that the set-IP frame came over. App frames: A5 A5 cmd1 cmd2 lenLo lenHi
 * ipEnd 00 checksum payload; answers: A5 A5 cmd1 cmd2|0x80 lenLo lenHi checksum payload. After
 * get-wave it sends readings (cmd1 0x00, cmd2 0xAB, type byte + text) of the current type a few
 * times a second. Its model, firmware version and answers can be set by a test.
 */
public class MeterStandIn {
    public volatile String model = "LaunchOscDmm";
    public volatile String sn = "SN20260001";
    /** Firmware version major, minor, patch; sent low first. */
    public volatile int[] firmware = {1, 0, 0};
    public volatile byte hardware = 1;
    /** Second byte of the init answer: 1 ready, 0 still initialising. */
    public volatile byte initState = 1;
    public volatile boolean answerHeartbeat = true;
    /** Answer to firmware begin: 1 accepted, 2 low version, 3 no space. */
    public volatile byte firmwareBeginCode = 1;
    /** When not 0, each firmware package is answered with this failure code (3, 4 or 5). */
    public volatile byte firmwarePackageFailCode = 0;
    /** When set, every reading sends this text instead of a changing value. */
    public volatile String reading;
    public volatile byte measureType = 6;
    public volatile int readingIntervalMs = 250;
    public final ByteArrayOutputStream firmwareReceived = new ByteArrayOutputStream();
    public volatile int firmwarePackageCount;

    private final int port;
    private final List<byte[]> received = new ArrayList<>();
    private final BlockingQueue<byte[]> toUsb = new LinkedBlockingQueue<>();
    private volatile boolean usb;
    private DatagramSocket socket;
    private volatile SocketAddress app;
    private volatile boolean streaming;
    private volatile boolean running;
    private int counter;

    public MeterStandIn(int port) {
        this.port = port;
    }

    public MeterStandIn start() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        running = true;
        new Thread(this::receive, "meter-stand-in").start();
        new Thread(this::stream, "meter-stand-in-readings").start();
        return this;
    }

    public void stop() {
        running = false;
        streaming = false;
        socket.close();
    }

    /** The meter has finished initialising: init answered (1,1). */
    public void finishInit() throws Exception {
        initState = 1;
        send((byte) 0xF0, (byte) 0xA1, new byte[]{1, 1});
    }

    /** How many frames with these commands the app has sent. */
    public int count(int cmd1, int cmd2) {
        synchronized (received) {
            int n = 0;
            for (byte[] f : received) if (f[2] == (byte) cmd1 && f[3] == (byte) cmd2) n++;
            return n;
        }
    }

    /** The payload of the last frame with these commands, or null. */
    public byte[] lastPayload(int cmd1, int cmd2) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                byte[] f = received.get(i);
                if (f[2] == (byte) cmd1 && f[3] == (byte) cmd2) {
                    byte[] p = new byte[f.length - 9];
                    System.arraycopy(f, 9, p, 0, p.length);
                    return p;
                }
            }
            return null;
        }
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                take(buf, packet.getLength(), packet.getAddress());
            } catch (Exception e) {
                if (running) e.printStackTrace();
            }
        }
    }

    /** A bulk OUT transfer from the app over USB. */
    public void fromUsb(byte[] buf, int length) throws Exception {
        take(buf, length, null);
    }

    /** The next frame the meter sends over USB, or null when none comes within the timeout. */
    public byte[] toUsb(int timeoutMs) throws InterruptedException {
        return toUsb.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** One frame from the app, over UDP from an address or over USB (from null). */
    private void take(byte[] buf, int length, InetAddress from) throws Exception {
        if (length < 9 || buf[0] != (byte) 0xA5 || buf[1] != (byte) 0xA5) return;
        int len = (buf[4] & 0xFF) | (buf[5] & 0xFF) << 8;
        byte[] frame = new byte[Math.min(9 + len, length)];
        System.arraycopy(buf, 0, frame, 0, frame.length);
        synchronized (received) {
            received.add(frame);
        }
        answer(frame, from);
    }

    private void answer(byte[] f, InetAddress from) throws Exception {
        byte cmd1 = f[2], cmd2 = f[3];
        if (cmd2 == 0x00) {
            switch (cmd1) {
                case (byte) 0xE0: // set IP: ipEnd, then the app's port, low byte first; over USB no address
                    usb = from == null;
                    app = usb ? null : new InetSocketAddress(from, (f[10] & 0xFF) | (f[11] & 0xFF) << 8);
                    byte[] info = new byte[71];
                    info[0] = 1;
                    byte[] m = model.getBytes("UTF-8"), s = sn.getBytes("UTF-8");
                    System.arraycopy(m, 0, info, 1, Math.min(m.length, 49));
                    System.arraycopy(s, 0, info, 50, Math.min(s.length, 17));
                    info[67] = (byte) firmware[2];
                    info[68] = (byte) firmware[1];
                    info[69] = (byte) firmware[0];
                    info[70] = hardware;
                    send(cmd1, (byte) 0x80, info);
                    break;
                case (byte) 0xE1: // exit
                    streaming = false;
                    break;
                case (byte) 0xF0: // firmware begin: size, checksum, package count, version, hardware
                    firmwarePackageCount = f[17] & 0xFF;
                    firmwareReceived.reset();
                    send(cmd1, (byte) 0x80, new byte[]{firmwareBeginCode});
                    break;
                case (byte) 0xF1: { // firmware package: index, data
                    byte index = f[9];
                    byte code = firmwarePackageFailCode;
                    if (code == 0) {
                        firmwareReceived.write(f, 10, f.length - 10);
                        code = (byte) ((index & 0xFF) >= firmwarePackageCount ? 2 : 1);
                    }
                    send(cmd1, (byte) 0x80, new byte[]{index, code});
                    break;
                }
            }
            return;
        }
        switch (cmd1) {
            case (byte) 0xB0: // heartbeat
                if (answerHeartbeat) send(cmd1, (byte) 0xA1, new byte[]{1});
                break;
            case (byte) 0xD0: // get wave
                send(cmd1, (byte) 0xA1, new byte[]{1});
                streaming = true;
                break;
            case (byte) 0xF0: // init(type)
                measureType = f[9];
                send(cmd1, (byte) 0xA1, new byte[]{1, initState});
                break;
            case (byte) 0xF1: // DMM request(type)
                measureType = f[9];
                send(cmd1, (byte) 0xA1, new byte[]{1});
                streaming = true;
                break;
        }
    }

    private void stream() {
        while (running) {
            try {
                Thread.sleep(readingIntervalMs);
                if (streaming && (usb || app != null)) {
                    String text = reading != null ? reading : reading(measureType, counter++);
                    byte[] t = text.getBytes("UTF-8");
                    byte[] p = new byte[t.length + 1];
                    p[0] = measureType;
                    System.arraycopy(t, 0, p, 1, t.length);
                    send((byte) 0x00, (byte) 0xAB, p);
                }
            } catch (Exception e) {
                if (running) e.printStackTrace();
            }
        }
    }

    /** A reading of the type's unit that changes over time. */
    static String reading(byte type, int n) {
        double w = 1 + 0.2 * Math.sin(n / 3.0);
        switch (type) {
            case 1: return n % 10 == 9 ? "O.L" : String.format(Locale.US, "%.2fKR", 4.7 * w);
            case 2: return String.format(Locale.US, "%.1fR", 12 * w);
            case 3: return String.format(Locale.US, "%.3fV", 0.55 * w);
            case 4: case 5: return String.format(Locale.US, "%.1fmV", 125 * w);
            case 8: case 9: return String.format(Locale.US, "%.3fA", 1.2 * w);
            case 10: case 11: return String.format(Locale.US, "%.2fmA", 25 * w);
            case 12: case 13: return String.format(Locale.US, "%.1fuA", 300 * w);
            case 14: return String.format(Locale.US, "%.0fnF", 470 * w);
            default: return String.format(Locale.US, "%.3fV", 5 * w);
        }
    }

    private void send(byte cmd1, byte cmd2, byte[] payload) throws Exception {
        SocketAddress to = app;
        byte[] f = new byte[7 + payload.length];
        f[0] = f[1] = (byte) 0xA5;
        f[2] = cmd1;
        f[3] = cmd2;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 7, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length; i++) if (i != 6) sum += f[i];
        f[6] = (byte) sum;
        if (usb) toUsb.add(f);
        else if (to != null) socket.send(new DatagramPacket(f, f.length, to));
    }
}
