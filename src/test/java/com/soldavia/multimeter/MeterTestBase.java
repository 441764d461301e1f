package com.soldavia.multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.DeviceOrderCenter;
import com.soldavia.multimeter.lib.utils.SharedPreferencesHelper;
import com.soldavia.standin.MeterStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the meter stand-in on 127.0.0.1 and points the app at it, as the host would. */
public abstract class MeterTestBase {
    protected MeterStandIn meter;
    /**
     * Every screen started through started, kept so stopMeter can turn off its heartbeat check and
     * resends.
     */
    protected final List<ActivityMain> mains = new ArrayList<>();
    protected Application app;

    @Before
    public void startMeter() throws Exception {
        // Robolectric does not create content providers on its own, so the lifecycle initializer
        // is created by hand before any activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app = RuntimeEnvironment.getApplication();
        new SharedPreferencesHelper(app).save(DeviceOrderCenter.SP_DEVICE_IP, "127.0.0.1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new meter for each test, so counts and settings start over.
        meter = new MeterStandIn(Consts.PORT_SER).start();
    }

    @After
    public void stopMeter() throws Exception {
        // A screen left running would end a later test's link when its heartbeat check times out,
        // and would send its unanswered commands again to a later test's meter (an init with its
        // own measure type among them).
        for (ActivityMain main : mains) {
            // checkHeartRun is private, so reflection sets it to false.
            Field check = ActivityMainBase.class.getDeclaredField("checkHeartRun");
            check.setAccessible(true);
            check.set(main, false);
            for (String cmd : new String[]{ActivityMainBase.RESET_CMD_SETIP, ActivityMainBase.RESET_CMD_INIT, ActivityMainBase.RESET_CMD_GETWAVE}) {
                main.reSetSendCmd(cmd);
            }
        }
        // Closes the shared DeviceOrderCenter link before the meter stops, so this test's link
        // does not carry into the next.
        DeviceOrderCenter.getInstance().disConn();
        meter.stop();
    }

    /** The phone's Wi-Fi: the given SSID and 127.0.0.1. */
    protected void setWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    protected ActivityMain startMain() {
        return started(Robolectric.buildActivity(ActivityMain.class).setup());
    }

    protected ActivityMain started(ActivityController<ActivityMain> controller) {
        // Recorded first so teardown covers the screen even if the test fails later; the 200 ms
        // idle runs what the start posted.
        mains.add(controller.get());
        idle(200);
        return controller.get();
    }

    protected ActivityMain connect() throws Exception {
        return connect(startMain());
    }

    /** Taps the status, then the requested meter Wi-Fi becomes available; waits for readings. */
    protected ActivityMain connect(ActivityMain main) throws Exception {
        joinMeterWifi(main);
        // A 0xB0, 0x21 count above zero together with isPlay is taken as readings flowing.
        waitFor(() -> meter.count(0xB0, 0x21) > 0 && main.isPlay);
        return main;
    }

    protected void joinMeterWifi(ActivityMain main) {
        main.getConnDeviceView().performClick();
        // The tap switches the status at once, before any network exists.
        assertEquals("Connecting", status(main));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric does not fire network callbacks itself, so each registered callback is told
        // that network 1 is available.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    protected static String text(ActivityMain main, int fragmentId, int viewId) {
        return ((TextView) main.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(viewId)).getText().toString();
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static String status(ActivityMain main) {
        return ((TextView) main.findViewById(R.id.txt_connect_status)).getText().toString();
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due, with no
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the main looper along in step with real time until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // An 8 s default; each round is 50 ms of real time plus 50 ms of looper time, so about 160
        // rounds.
        waitFor(condition, 8000);
    }

    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that
            // already holds never fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets the meter's and the app's other threads work; the idle then runs
            // what they posted.
            Thread.sleep(50);
            idle(50);
        }
    }
}
