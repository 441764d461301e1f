/*
 * Drives ActivityMain against the MeterStandIn from MeterTestBase over two paths, the Wi-Fi path
 * and a shadowed USB device, and checks what reaches the screen and what the meter received. Each
 * test starts a screen and links it through connect or joinMeterWifi. It then changes the meter's
 * fields (reading, readingIntervalMs, answerHeartbeat, initState, model, firmware) from the test
 * thread while the meter keeps sending. Results are read back through the meter's per-command
 * counts and last payloads, the status text, fragment text views and the latest toast or dialog.
 * Readings arrive on other threads, so most checks run through waitFor.
 */
package com.soldavia.multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;

import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.AppHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;
import com.soldavia.multimeter.lib.view.GraphView;
import com.soldavia.multimeter.lib.view.PopUpWindItem;
import com.soldavia.multimeter.ui.frag.FragmentNum;
import com.soldavia.standin.ShadowUsbMeterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** Jobs 3 to 9, 17 and 19: the meter link, through the app and the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeterLinkTest extends MeterTestBase {

    @Test
    public void tapStatusJoinsMeterWifiAndConnects() throws Exception {
        // A network name other than the meter's, so the link here comes from the tap and join that
        // connect performs.
        setWifi("HomeNet");
        ActivityMain main = connect();
        assertEquals("Connected", status(main));
        assertEquals("LaunchOscDmm", main.deviceModel);
        assertEquals("1.0.0", main.deviceFirmwaveV);
        // Each count is how many commands the meter got with that pair of values; above zero means
        // the app sent it at least once while linking up.
        assertTrue(meter.count(0xE0, 0x00) > 0);
        assertTrue(meter.count(0xF0, 0x21) > 0);
        assertTrue(meter.count(0xD0, 0x21) > 0);
    }

    @Test
    public void tapAsksForLocationAndJoinsOnceGranted() {
        // Denied first, so the tap has to ask for the permission instead of joining at once.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMain main = startMain();
        // With a rationale wanted, the tap shows the explanatory toast checked below before it
        // requests.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        main.getConnDeviceView().performClick();
        assertEquals("Location permission is needed to use Wi-Fi", toast());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests itself, so the grant is fed back with
        // the request's own code and permissions; that result is what moves the status to
        // Connecting.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Connecting", status(main));
    }

    @Test
    public void readingsReachTheFragments() throws Exception {
        // Set before connecting so the first reading already carries this value.
        meter.reading = "1.500V";
        ActivityMain main = connect();
        // The average shows 1.5V, while the current value keeps the meter's own text 1.500V.
        waitFor(() -> text(main, R.id.frag_wave_both, R.id.txt_avg_value).equals("1.5V"));
        // A one-minute interval stops new readings for the rest of the test; the sleep and idle
        // let a reading already in flight land, so the values checked below hold still.
        meter.readingIntervalMs = 60000;
        Thread.sleep(400);
        idle(50);
        // With one value repeated, current, max and min must agree on both fragments.
        for (int frag : new int[]{R.id.frag_num, R.id.frag_wave_both}) {
            assertEquals("1.500V", text(main, frag, R.id.txt_current_value));
            assertEquals("1.5V", text(main, frag, R.id.txt_max_value));
            assertEquals("1.5V", text(main, frag, R.id.txt_min_value));
        }
        // While readings stream, the page text stays on the last page, so with 3 pages it reads
        // 3/3.
        int pages = WaveDataCenter.getTotalPage(WaveDataCenter.getInstance().getData());
        assertTrue(pages > 0);
        assertEquals(pages + "/" + pages, text(main, R.id.frag_wave_both, R.id.txt_current_page));
    }

    @Test
    public void recordButtonIsRefusedUnconnectedThenStopsAndStartsReading() throws Exception {
        ActivityMain main = startMain();
        FragmentNum num = (FragmentNum) main.getSupportFragmentManager().findFragmentById(R.id.frag_num);
        // Before any link, the tap is refused with a toast and the button stays out of record
        // state.
        num.btnRecord.performClick();
        assertEquals("No meter connected", toast());
        assertFalse(num.btnRecord.isRecord());

        connect(main);
        // At 50 ms per reading, a stream still running would add about eight readings during the
        // 400 ms checked below.
        meter.readingIntervalMs = 50;
        assertTrue(num.btnRecord.isRecord());
        // Tapping while recording stops playback; the 200 ms sleep lets readings already sent be
        // stored before the size is taken.
        num.btnRecord.performClick();
        assertFalse(main.isPlay);
        Thread.sleep(200);
        int stopped = WaveDataCenter.getInstance().getData().size();
        Thread.sleep(400);
        assertEquals(stopped, WaveDataCenter.getInstance().getData().size());
        // Tapping again restarts playback, and new readings push the stored count past 3.
        num.btnRecord.performClick();
        assertTrue(main.isPlay);
        waitFor(() -> WaveDataCenter.getInstance().getData().size() > 3);
    }

    /** Picks a type in the selector while the readings stream on. */
    private static void choose(ActivityMain main, int... ids) {
        // Opens the selector; each id is then clicked in the newest popup window, so a later id
        // can be found in a popup that the previous click opened.
        main.getMeasureTypeBtn().performClick();
        for (int id : ids) pick(id);
    }

    private static void pick(int id) {
        // Looked up fresh for every id because a click can open a new popup; the 50 ms idle runs
        // the click's posted work.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        idle(50);
    }

    @Test
    public void measureTypeSelectorSendsTheDmmRequest() throws Exception {
        ActivityMain main = connect();
        // DC voltage and then its second child item; the request's first payload byte must be 4
        // and the button must read DC mV.
        choose(main, R.id.btn_measure_dc_voltage, R.id.btn_child2);
        waitFor(() -> meter.count(0xF1, 0x21) > 0);
        assertEquals(4, meter.lastPayload(0xF1, 0x21)[0]);
        assertEquals("DC mV", ((PopUpWindItem) main.getMeasureTypeBtn()).name.getText().toString());
        // The number fragment switches to a millivolt value only once readings of the new type
        // arrive.
        waitFor(() -> text(main, R.id.frag_num, R.id.txt_current_value).endsWith("mV"));
    }

    @Test
    public void eachPickSendsItsOwnTypeWhileReadingsComeFast() throws Exception {
        ActivityMain main = connect();
        // Readings every 5 ms keep one in flight during every pick, so each request and name are
        // checked with readings arriving mid-pick.
        meter.readingIntervalMs = 5;
        int[] ids = {R.id.btn_measure_resistance, R.id.btn_measure_diode, R.id.btn_measure_OnOff, R.id.btn_measure_capacity};
        // Paired with ids by index: resistance is expected as 1, diode 3, continuity 2 and
        // capacitance 14 in the request's first byte.
        int[] types = {1, 3, 2, 14};
        String[] names = {"Resistance", "Diode", "Continuity", "Capacitance"};
        for (int i = 0; i < ids.length; i++) {
            // Taken before the pick so the wait below sees this pick's own request, not an earlier
            // one.
            int sent = meter.count(0xF1, 0x21);
            choose(main, ids[i]);
            waitFor(() -> meter.count(0xF1, 0x21) > sent);
            assertEquals(types[i], meter.lastPayload(0xF1, 0x21)[0]);
            // Copied into a local so the lambda captures an effectively final value.
            String name = names[i];
            waitFor(() -> ((PopUpWindItem) main.getMeasureTypeBtn()).name.getText().toString().equals(name));
        }
    }

    @Test
    public void continuityUnder50BeepsAndShowsNumbers() throws Exception {
        ActivityMain main = connect();
        choose(main, R.id.btn_measure_OnOff);
        // A reading in flight during the pick shows the old type until the meter confirms the new one.
        waitFor(() -> !main.getSupportFragmentManager().findFragmentById(R.id.frag_num).isHidden());
        AppStartTest.assertShown(main, R.id.frag_num);
        // soundPool is private in ActivityMainBase, so reflection reads it; it can be null when
        // read, hence the null check.
        Field pool = ActivityMainBase.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        waitFor(() -> {
            try {
                SoundPool soundPool = (SoundPool) pool.get(main);
                return soundPool != null && shadowOf(soundPool).wasResourcePlayed(R.raw.beep);
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so an access failure becomes an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void noHeartbeatAnswerFor4500msDropsTheLink() throws Exception {
        ActivityMain main = connect();
        // The meter stops answering heartbeats; the 10 s timeout leaves room past the 4500 ms
        // window.
        meter.answerHeartbeat = false;
        waitFor(() -> status(main).equals("Unconnected"), 10000);
        assertFalse(main.isPlay);
    }

    @Test
    public void tapWhileConnectedDisconnects() throws Exception {
        ActivityMain main = connect();
        // The tap drops the link and shows the toast at once; the meter's 0xE1, 0x00 count changes
        // outside the main looper, so it is waited for rather than asserted.
        main.getConnDeviceView().performClick();
        assertEquals("Unconnected", status(main));
        assertEquals("Meter disconnected", toast());
        waitFor(() -> meter.count(0xE1, 0x00) > 0);
    }

    @Test
    public void initPromptShowsUntilTheMeterIsReady() throws Exception {
        // An initState of 0 keeps the meter from reporting ready, so the prompt dialog shows and
        // playback does not start.
        meter.initState = 0;
        ActivityMain main = startMain();
        joinMeterWifi(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isPlay);
        View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        assertTrue(spinner != null);
        // Once the meter finishes init, the dialog closes and playback starts.
        meter.finishInit();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && main.isPlay);
    }

    @Test
    public void graphPagesThroughTheRecordedWave() throws Exception {
        ActivityMain main = connect();
        // Switches to the wave-only fragment; readings every 20 ms soon fill more than 23 stored
        // values to page through.
        main.getStyleWaveBtn().performClick();
        meter.readingIntervalMs = 20;
        waitFor(() -> WaveDataCenter.getInstance().getData().size() > 23);
        View frag = main.getSupportFragmentManager().findFragmentById(R.id.frag_wave).getView();
        GraphView graph = frag.findViewById(R.id.graphView);
        // Draws into an off-screen bitmap so the graph's drawing code runs; the second graph,
        // built in code and laid out at 400 by 300, draws with the default style.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        GraphView plain = new GraphView(main); // made in code, with the default style
        plain.layout(0, 0, 400, 300);
        plain.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Paging back pauses playback and moves one page back from the last, so with 3 pages the
        // text becomes 2/3.
        frag.findViewById(R.id.btn_pre).performClick();
        assertFalse(main.isPlay);
        String total = graph.getPageText().split("/")[1];
        int pages = Integer.parseInt(total);
        assertTrue(pages >= 3);
        assertEquals((pages - 1) + "/" + total, text(main, R.id.frag_wave, R.id.txt_current_page));
        // From page pages-1, pages-2 more taps reach page 1; with 3 pages that is one tap, from
        // 2/3 to 1/3.
        for (int i = pages - 1; i > 1; i--) frag.findViewById(R.id.btn_pre).performClick();
        assertEquals("1/" + total, graph.getPageText());
        frag.findViewById(R.id.btn_pre).performClick();
        assertEquals("Already on the first page", toast());
        // pages-1 taps forward go from page 1 back to the last page; one more tap gives the
        // last-page toast.
        for (int i = 1; i < pages; i++) frag.findViewById(R.id.btn_next).performClick();
        assertEquals(total + "/" + total, text(main, R.id.frag_wave, R.id.txt_current_page));
        frag.findViewById(R.id.btn_next).performClick();
        assertEquals("Already on the last page", toast());
    }

    @Test
    public void onTheMeterWifiItConnectsItselfDropsInBackgroundAndReconnects() throws Exception {
        setWifi("HomeNet");
        // The screen starts while the phone is still on HomeNet.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = started(controller);
        // The phone joins the meter's Wi-Fi after the start, so the link the test waits for is the
        // only one the app schedules, and none is still pending when the app goes to background.
        setWifi("DM988-0001");
        // A connected Wi-Fi state broadcast; with the SSID now the meter's, the app links without
        // a tap.
        Intent wifiUp = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(wifiUp);
        waitFor(() -> main.isPlay && status(main).equals("Connected"));

        // Going to background drops the link and sends 0xE1, 0x00; the 0xE0, 0x00 count is kept so
        // the resume can be seen sending it again.
        controller.pause().stop();
        waitFor(() -> status(main).equals("Unconnected") && meter.count(0xE1, 0x00) > 0);
        int setIp = meter.count(0xE0, 0x00);
        controller.start().resume();
        waitFor(() -> meter.count(0xE0, 0x00) > setIp && status(main).equals("Connected"));
    }

    @Test
    public void usbAttachConnectsAndReadsTheMeterDetachDisconnects() throws Exception {
        // Hands this test's meter to ShadowUsbMeterConnection through its static field.
        ShadowUsbMeterConnection.meter = meter;
        // A composite device: a control interface first, the bulk data interface second.
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 2, 1), data = new UsbInterface(1, 0, "data", 10, 0, 0);
        // In USB endpoint addresses bit 7 gives the direction, so 0x82 and 0x81 are IN and 0x01 is
        // OUT; type 3 is interrupt and 2 is bulk.
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, 3, 8, 16)});
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
        configuration.setInterfaces(new Parcelable[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", BuildConfig.USBVID, 0x18A, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // USB answers differ from the LaunchOscDmm and 1.0.0 seen in the first test; firmware 2,
        // 1, 0 is expected as 2.1.0.
        meter.model = "UsbOscDmm";
        meter.firmware = new int[]{2, 1, 0};
        meter.reading = "2.500V";
        ActivityMain main = startMain();
        // Asked twice before the user answers: one permission receiver waits.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle(50);
        // Both attach broadcasts arrive before any answer, yet only one USB_PERMISSION receiver is
        // registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ActivityMainBase.USB_PERMISSION)).size());
        // Another app holds the interfaces: no connection is kept.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        ShadowUsbMeterConnection.interfacesHeld = true;
        // The grant arrives while the interfaces are held, so the link attempt fails and the check
        // below finds nothing connected.
        app.sendBroadcast(new Intent(ActivityMainBase.USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(50);
        ShadowUsbMeterConnection.interfacesHeld = false;
        assertFalse(AppHelper.getApp(main).getUsbHelper().isConn());
        // With the interfaces free and permission now given, a new attach broadcast completes the
        // link.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        waitFor(() -> status(main).equals("Connected") && main.isPlay);
        assertEquals("UsbOscDmm", main.deviceModel);
        assertEquals("2.1.0", main.deviceFirmwaveV);
        assertTrue(meter.count(0xF0, 0x21) > 0);
        assertTrue(meter.count(0xD0, 0x21) > 0);
        waitFor(() -> text(main, R.id.frag_num, R.id.txt_current_value).equals("2.500V"));

        // Removed from the manager first, so it is no longer listed when the detach broadcast is
        // handled.
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle(50);
        assertEquals("Unconnected", status(main));
        assertFalse(AppHelper.getApp(main).getUsbHelper().isConn());
    }
}
