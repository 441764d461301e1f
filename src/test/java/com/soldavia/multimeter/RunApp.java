/*
 * Runs the app from its launcher screen against a MeterStandIn, with the phone set on the meter's
 * Wi-Fi. It then prints a one-line summary of the main screen for every second of the run. It is a
 * JUnit test without assertions, and it ends when the seconds run out.
 */
package com.soldavia.multimeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.soldavia.multimeter.lib.view.PopUpWindItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: runs the app as its users do, in the host (Robolectric), with the meter stand-in up
 * and the phone on the meter's Wi-Fi, and prints the main screen every second.
 * mvn test -Dtest=RunApp -Dseconds=30
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends MeterTestBase {

    @Test
    public void run() throws Exception {
        // AP_SSID with a -0001 suffix is used as the meter's network name; a sticky broadcast also
        // reaches receivers registered after it is sent.
        setWifi(BuildConfig.AP_SSID + "-0001");
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        ActivityWel wel = Robolectric.buildActivity(ActivityWel.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Steps until the welcome screen starts its next activity, then builds ActivityMain from
        // that intent.
        Intent next;
        while ((next = shadowOf(wel).getNextStartedActivity()) == null) step();
        ActivityMain main = started(Robolectric.buildActivity(ActivityMain.class, next).setup());
        // Taken from the seconds system property, 20 if unset; each second is ten 100 ms steps.
        int seconds = Integer.getInteger("seconds", 20);
        for (int s = 1; s <= seconds; s++) {
            for (int i = 0; i < 10; i++) step();
            System.out.println(s + "s  " + status(main)
                    + " | " + ((PopUpWindItem) main.getMeasureTypeBtn()).name.getText()
                    + " | value " + text(main, R.id.frag_num, R.id.txt_current_value)
                    + " | max " + text(main, R.id.frag_num, R.id.txt_max_value)
                    + " | min " + text(main, R.id.frag_num, R.id.txt_min_value)
                    + " | avg " + text(main, R.id.frag_num, R.id.txt_avg_value)
                    + " | page " + text(main, R.id.frag_wave_both, R.id.txt_current_page));
        }
    }

    private static void step() throws InterruptedException {
        // The real sleep keeps background threads in step with the 100 ms of looper time.
        Thread.sleep(100);
        idle(100);
    }
}
