package com.soldavia.multimeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.soldavia.io.socket.ByteHelper;
import com.soldavia.io.socket.CommManager;
import com.soldavia.io.socket.Reader;
import com.soldavia.io.socket.Reader2;
import com.soldavia.io.socket.interf.ICheckData;
import com.soldavia.io.socket.interf.IReader;
import com.soldavia.multimeter.lib.interf.IAction;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.UnitHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Rules the live readings rest on: reading parsing and statistics, unit text, frames in and out, resends. */
@RunWith(Enclosed.class)
public class LinkRulesTest {

    /** A meter -> app frame: A5 A5 cmd1 cmd2 lenLo lenHi checksum payload. */
    static byte[] frame(int cmd1, int cmd2, byte[] payload) {
        byte[] f = new byte[7 + payload.length];
        f[0] = f[1] = (byte) 0xA5;
        f[2] = (byte) cmd1;
        f[3] = (byte) cmd2;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 7, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length; i++) if (i != 6) sum += f[i] & 0xFF;
        f[6] = (byte) sum;
        return f;
    }

    /** A reading payload as the meter sends it: type byte, then the text. */
    static byte[] reading(int type, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[t.length + 1];
        p[0] = (byte) type;
        System.arraycopy(t, 0, p, 1, t.length);
        return p;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static class WaveData {
        final WaveDataCenter center = WaveDataCenter.getInstance();
        final List<String[]> shown = new ArrayList<>();
        final List<Boolean> beeps = new ArrayList<>();

        @Before
        public void listen() {
            center.release();
            center.addIDataChangAction(new WaveDataCenter.IDataChangAction() {
                @Override
                public void onCallback(String val, String max, String min, String range, String avg, int totalPage, boolean b) {
                    shown.add(new String[]{val, max, min, range, avg, String.valueOf(totalPage)});
                }

                @Override
                public void reset() {
                }
            });
            center.setOnOffAction((IAction<Boolean>) beeps::add);
        }

        @After
        public void release() {
            center.setOnOffAction(null);
            center.release();
        }

        void feed(int type, String... texts) {
            for (String t : texts) center.fill(reading(type, t));
        }

        /** The value the center parsed last (capacitance is parsed but never recorded). */
        float parsed() throws Exception {
            Field f = WaveDataCenter.class.getDeclaredField("waveData");
            f.setAccessible(true);
            return f.getFloat(center);
        }

        String[] last() {
            return shown.get(shown.size() - 1);
        }

        @Test
        public void voltagesAreRecordedInMillivolts() {
            for (int type = 4; type <= 7; type++) {
                center.reset();
                feed(type, "dropped", "2.5V", "O.L", "12.5mV");
                assertEquals("type " + type + ", no sample for an overload", Arrays.asList(2500f, 12.5f), center.getData());
            }
        }

        @Test
        public void currentsAreRecordedInMilliamps() {
            for (int type = 8; type <= 13; type++) {
                center.reset();
                feed(type, "dropped", "1.5A", "12mA", "300uA", "300μA");
                List<Float> d = center.getData();
                assertEquals("type " + type, 4, d.size());
                assertEquals(1500f, d.get(0), 1e-3);
                assertEquals(12f, d.get(1), 1e-3);
                assertEquals(0.3f, d.get(2), 1e-6);
                assertEquals(0.3f, d.get(3), 1e-6);
            }
        }

        @Test
        public void capacitanceIsParsedInMillifarads() throws Exception {
            feed(14, "dropped", "2.2mF");
            assertEquals(2.2f, parsed(), 1e-6);
            feed(14, "470μF");
            assertEquals(0.47f, parsed(), 1e-6);
            feed(14, "470nF");
            assertEquals(0.00047f, parsed(), 1e-9);
            feed(14, "1F");
            assertEquals(1000f, parsed(), 1e-3);
        }

        @Test
        public void typesWithoutWaveAreShownButNotRecorded() {
            String[][] cases = {{"14", "470nF", "470nF"}, {"3", "0.512V", "0.512V"}, {"1", "12.3R", "12.3Ω"}, {"2", "12.3R", "12.3Ω"}};
            for (String[] c : cases) {
                center.reset();
                shown.clear();
                feed(Integer.parseInt(c[0]), "dropped", c[1]);
                assertEquals("type " + c[0], 0, center.getData().size());
                assertEquals(1, shown.size());
                assertEquals(c[2], last()[0]);
            }
        }

        @Test
        public void continuityBeepsOnlyUnder50() {
            feed(2, "dropped", "12.3R", "O.L", "50.0R", "0.1KR", "0.01MR");
            assertEquals("one beep: not for an overload, not at 50, not for kilo- or mega-ohms", Arrays.asList(true), beeps);
            center.reset();
            feed(1, "dropped", "12.3R");
            assertEquals("resistance mode never beeps", 1, beeps.size());
        }

        @Test
        public void firstReadingAfterEachResetIsDropped() {
            feed(6, "1V", "2V");
            assertEquals(Arrays.asList(2000f), center.getData());
            assertEquals("the dropped reading reaches no screen", 1, shown.size());
            center.reset();
            feed(6, "3V", "4V");
            assertEquals(Arrays.asList(4000f), center.getData());
        }

        @Test
        public void averageBeforeTheWindowIsTheMeanOfAllSamples() {
            feed(6, "dropped", "1V", "3V");
            assertEquals("2V", last()[4]);
        }

        @Test
        public void minAndAverageFollowTheLast11WhileMaxKeepsThePeak() {
            feed(6, "dropped", "100mV", "100mV", "100mV", "100mV", "100mV", "900mV");
            for (int i = 0; i < 6; i++) feed(6, "100mV");
            for (int i = 0; i < 15; i++) feed(6, "500mV");
            String[] s = last();
            assertEquals("900mV", s[1]);
            assertEquals("500mV", s[2]);
            assertEquals("400mV", s[3]);
            assertEquals("500mV", s[4]);
        }

        @Test
        public void bufferKeepsTheLatest352Samples() {
            feed(6, "dropped");
            for (int i = 1; i <= 360; i++) feed(6, i + "mV");
            List<Float> d = center.getData();
            assertEquals(352, d.size());
            assertEquals(9f, d.get(0), 0);
            assertEquals(360f, d.get(351), 0);
            assertEquals("32", last()[5]);
        }
    }

    public static class UnitText {
        static String unit(int type, float v, boolean detail, boolean thousand) {
            return UnitHelper.getMeasureUnit((byte) type, v, 3, detail, thousand);
        }

        @Test
        public void autoScalingPicksThePrefixByMagnitude() {
            assertEquals("1kV", unit(5, 1000000, false, false));
            assertEquals("1.5V", unit(7, 1500, false, false));
            assertEquals("1V", unit(4, 1000, false, false));
            assertEquals("250mV", unit(6, 250, false, false));
            assertEquals("0.5mA", unit(11, 0.5f, false, false));
            assertEquals("1.5\r\nA", unit(9, 1500, true, false));
        }

        @Test
        public void microCurrentUnderOneMilliampIsShownInMicroamps() {
            assertEquals("250μA", unit(12, 0.25f, false, false));
            assertEquals("5mA", unit(13, 5, false, false));
        }

        @Test
        public void isthousandFixesTheUnitOfTheRange() {
            assertEquals("0.25V", unit(6, 250, false, true));
            assertEquals("2500mV", unit(5, 2500, false, true));
            assertEquals("0.5A", unit(8, 500, false, true));
            assertEquals("2500mA", unit(11, 2500, false, true));
            assertEquals("2000μA", unit(13, 2, false, true));
            assertEquals("resistance still auto-scales", "1.5Ω", unit(1, 1500, false, true));
        }

        @Test
        public void negativeValuesKeepTheirSign() {
            assertEquals("-1.5V", unit(7, -1500, false, false));
            assertEquals("-250μA", unit(12, -0.25f, false, true));
        }
    }

    public static class FramesOut {
        byte savedIpEnd;

        @Before
        public void ipEnd() {
            savedIpEnd = ByteHelper.IPEnd;
            ByteHelper.IPEnd = (byte) 0x9C;
        }

        @After
        public void restore() {
            ByteHelper.IPEnd = savedIpEnd;
        }

        /** The expected app -> meter frame, with the checksum as the low byte of all other bytes. */
        static byte[] expected(int cmd1, int cmd2, byte[] payload) {
            byte[] m = new byte[9 + payload.length];
            m[0] = m[1] = (byte) 0xA5;
            m[2] = (byte) cmd1;
            m[3] = (byte) cmd2;
            m[4] = (byte) payload.length;
            m[5] = (byte) (payload.length >> 8);
            m[6] = (byte) 0x9C;
            System.arraycopy(payload, 0, m, 9, payload.length);
            int sum = 0;
            for (byte b : m) sum += b & 0xFF;
            m[8] = (byte) sum;
            return m;
        }

        @Test
        public void payloadFrameCarriesLengthLowFirstAndChecksum() {
            byte[] payload = new byte[300];
            for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 7);
            assertArrayEquals(expected(0xF1, 0x00, payload), ByteHelper.buildMsg((byte) 0xF1, payload, (byte) 0x00));
            byte[] ip = {0x65, 0x4F, 0x27, 0, 0};
            assertArrayEquals("meter commands by default", expected(0xE0, 0x21, ip), ByteHelper.buildMsg((byte) 0xE0, ip));
            assertEquals(300, ByteHelper.bytesToInt(new byte[]{1, 0x2C}));
            assertEquals(0xFF01, ByteHelper.bytesToInt(new byte[]{(byte) 0xFF, 1}));
        }

        @Test
        public void flagFrameCarriesOneByte() {
            assertArrayEquals(expected(0xE2, 0x00, new byte[]{2}), ByteHelper.buildMsg((byte) 0xE2, (byte) 2, (byte) 0x00));
            assertArrayEquals("meter commands by default", expected(0xF1, 0x21, new byte[]{6}), ByteHelper.buildMsg((byte) 0xF1, (byte) 6));
        }
    }

    public static class FramesIn {
        final List<String> got = new ArrayList<>();
        Reader reader;

        @Before
        public void start() {
            reader = new Reader(new IReader() {
                @Override
                public void setICheckData(ICheckData iCheckData) {
                }

                @Override
                public void stop() {
                }

                @Override
                public void run() {
                }
            }, (cmd1, cmd2, data) -> got.add(String.format("%02x%02x:%s", cmd1, cmd2, new String(data, StandardCharsets.ISO_8859_1))));
        }

        @After
        public void stop() {
            reader.stop();
        }

        /** As NetReader and USBReader do: the packet lies at the start of a 2048-byte read buffer. */
        void receive(byte[] packet) {
            reader.callback(Arrays.copyOf(packet, 2048), packet.length);
        }

        static byte[] volts(String text) {
            return frame(0x00, 0xAB, reading(6, text));
        }

        static String shown(String text) {
            return "00ab:\u0006" + text;
        }

        @Test
        public void oneFrameIsDelivered() {
            receive(volts("1.234V"));
            assertEquals(Arrays.asList(shown("1.234V")), got);
        }

        @Test
        public void twoFramesInOnePacketAreBothDelivered() {
            byte[] big = new byte[300];
            Arrays.fill(big, (byte) 'x');
            receive(concat(frame(0x01, 0xA1, big), volts("2V")));
            assertEquals(2, got.size());
            assertEquals("01a1:" + new String(big, StandardCharsets.ISO_8859_1), got.get(0));
            assertEquals(shown("2V"), got.get(1));
        }

        @Test
        public void frameSplitOverTwoPacketsIsDeliveredOnce() {
            byte[] f = volts("12.5mV");
            receive(Arrays.copyOfRange(f, 0, 9));
            assertEquals(0, got.size());
            receive(Arrays.copyOfRange(f, 9, f.length));
            assertEquals(Arrays.asList(shown("12.5mV")), got);
        }

        @Test
        public void badChecksumIsDroppedAndTheNextFrameStillArrives() {
            byte[] bad = volts("9V");
            bad[6]++;
            receive(bad);
            assertEquals(0, got.size());
            receive(volts("3V"));
            assertEquals(Arrays.asList(shown("3V")), got);
        }

        @Test
        public void udpReaderDropsBytesBeforeAHeader() {
            Reader2 udp = new Reader2(null, (cmd1, cmd2, data) -> got.add(String.format("%02x%02x:%s", cmd1, cmd2, new String(data, StandardCharsets.ISO_8859_1))));
            byte[] f = volts("12.5mV");
            udp.checkData(new byte[]{'x', 'y', 'z'}, 3, false);
            udp.checkData(Arrays.copyOfRange(f, 0, 9), 9, false);
            udp.checkData(Arrays.copyOfRange(f, 9, f.length), f.length - 9, false);
            assertEquals(Arrays.asList(shown("12.5mV")), got);
        }

        @Test
        public void repeatedBadFramesFromAReusedReadBufferDoNotBreakTheLink() {
            byte[] bad = volts("9V");
            bad[6]++;
            for (int i = 0; i < 3; i++) receive(bad);
            receive(volts("3V"));
            assertEquals(Arrays.asList(shown("3V")), got);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        @Before
        public void setUp() {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }

        @Test
        public void resetPacketAsksTheMeterToResetAndIsNotParsed() throws Exception {
            DatagramSocket meter = new DatagramSocket(0);
            meter.setSoTimeout(3000);
            DatagramSocket spare = new DatagramSocket(0);
            int readPort = spare.getLocalPort();
            spare.close();
            byte savedIpEnd = ByteHelper.IPEnd;
            List<String> got = new ArrayList<>();
            CommManager comm = CommManager.getInstance();
            Reader reader = null;
            try {
                assertEquals(0, comm.build(RuntimeEnvironment.getApplication(), CommManager.COMM_TYPE_NET, "127.0.0.1", meter.getLocalPort(), readPort, null));
                ByteHelper.IPEnd = (byte) 0x9C;
                reader = new Reader(new IReader() {
                    public void setICheckData(ICheckData c) { }
                    public void stop() { }
                    public void run() { }
                }, (c1, c2, d) -> got.add(new String(d, StandardCharsets.ISO_8859_1)));
                byte[] reset = FramesOut.expected(0xE2, 0x00, new byte[]{2});
                for (int second : new int[]{0x30, 0x31}) {
                    byte[] p = {0x30, (byte) second, 0x0D, 0x0A};
                    reader.callback(p, p.length);
                    DatagramPacket in = new DatagramPacket(new byte[64], 64);
                    do meter.receive(in); while (in.getData()[2] != (byte) 0xE2); // skip resends of earlier screens
                    assertArrayEquals(reset, Arrays.copyOf(in.getData(), in.getLength()));
                }
                byte[] f = FramesIn.volts("2V");
                reader.callback(Arrays.copyOf(f, 9), 9);
                reader.callback(Arrays.copyOfRange(f, 9, f.length), f.length - 9);
                assertEquals("the reset packets are not buffered", Arrays.asList("\u00062V"), got);
            } finally {
                if (reader != null) reader.stop();
                comm.stop();
                meter.close();
                ByteHelper.IPEnd = savedIpEnd;
            }
        }

        @Test
        public void aSecondLinkOfTheSameTypeTakesOverTheReadPort() throws Exception {
            DatagramSocket spare = new DatagramSocket(0);
            int readPort = spare.getLocalPort();
            spare.close();
            List<String> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
            CommManager comm = CommManager.getInstance();
            try (DatagramSocket meter = new DatagramSocket()) {
                assertEquals(0, comm.build(RuntimeEnvironment.getApplication(), CommManager.COMM_TYPE_NET, "127.0.0.1", 9, readPort, (c1, c2, d) -> first.add("1")));
                assertEquals(0, comm.build(RuntimeEnvironment.getApplication(), CommManager.COMM_TYPE_NET, "127.0.0.1", 9, readPort, (c1, c2, d) -> second.add("2")));
                byte[] f = FramesIn.volts("2V");
                meter.send(new DatagramPacket(f, f.length, InetAddress.getByName("127.0.0.1"), readPort));
                MeterTestBase.waitFor(() -> !second.isEmpty() || !first.isEmpty(), 3000);
                assertEquals(Arrays.asList("2"), second);
                assertEquals(0, first.size());
            } finally {
                comm.stop();
            }
        }

        static byte measureType(ActivityMain main, boolean dc, boolean v, boolean m, boolean u, int given) throws Exception {
            Method get = ActivityMainBase.class.getDeclaredMethod("getMeasureType", byte.class, boolean.class, boolean.class, boolean.class, boolean.class);
            get.setAccessible(true);
            return (byte) get.invoke(main, (byte) given, dc, v, m, u);
        }

        @Test
        public void measureTypeFollowsCurrentKindAndRange() throws Exception {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            int[][] cases = { // dc, v, m, u -> type
                    {1, 1, 0, 0, 6}, {0, 1, 0, 0, 7}, {1, 1, 1, 0, 4}, {0, 1, 1, 0, 5},
                    {1, 0, 0, 0, 8}, {0, 0, 0, 0, 9}, {1, 0, 1, 0, 10}, {0, 0, 1, 0, 11},
                    {1, 0, 0, 1, 12}, {0, 0, 0, 1, 13}};
            for (int[] c : cases) {
                assertEquals(Arrays.toString(c), c[4], measureType(main, c[0] == 1, c[1] == 1, c[2] == 1, c[3] == 1, -1));
            }
            assertEquals("a given type passes through", 14, measureType(main, true, true, false, false, 14));
        }

        @Test
        public void reSendStopsWhenAnsweredAndGivesUpAfterSixSends() throws Exception {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            AtomicInteger answered = new AtomicInteger();
            main.reSendCmd(x -> {
                if (answered.incrementAndGet() == 2) main.reSetSendCmd("TEST_ANSWERED");
            }, "TEST_ANSWERED");
            AtomicInteger ignored = new AtomicInteger();
            main.reSendCmd(x -> ignored.incrementAndGet(), "TEST_IGNORED");
            for (long end = System.currentTimeMillis() + 5000; ignored.get() < 6 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            Thread.sleep(600);
            assertEquals("no resend after the answer", 2, answered.get());
            assertEquals("six sends, then it gives up", 6, ignored.get());
        }
    }
}
