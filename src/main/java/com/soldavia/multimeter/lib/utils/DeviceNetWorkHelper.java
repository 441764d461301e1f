/*
 * connect first checks that Wi-Fi is on. It then either just reports whether the phone is already
 * on the meter's network, or, on API 29 and later, files a network request and reports through the
 * callback as the system makes that network available, loses it or gives up. connect stores cnt
 * and ssid before any check, and isOnDeviceWifi and hasConnect read them, so both return false
 * until connect has been called once. disconnect undoes the request and the process binding, and
 * connect calls it itself before each new request.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import com.soldavia.multimeter.lib.Loger;

/**
 * Joins the meter's Wi-Fi access point. Statuses given to the callback: 3 joined, 4 lost,
 * 6 not available, 2 Wi-Fi off.
 */
public class DeviceNetWorkHelper {
    public static final int STATUS_WIFI_OFF = 2;
    public static final int STATUS_CONNECTED = 3;
    public static final int STATUS_LOST = 4;
    public static final int STATUS_UNAVAILABLE = 6;

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    public interface ICallback {
        void onResult(String msg, int status);
    }

    Context cnt;
    String ssid;
    ICallback iCallback;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set when the requested network comes up and cleared when it is lost or released; hasConnect
     * reads it.
     */
    Network network;

    public void setICallback(ICallback iCallback) {
        this.iCallback = iCallback;
    }

    private void callback(String msg, int status) {
        Loger.i("DeviceNetWorkHelper " + msg + " status:" + status);
        // The status is logged even when no callback is set.
        if (iCallback != null) iCallback.onResult(msg, status);
    }

    /**
     * With isTestSameNetWorkConn it only reports 3 when the phone is already on the meter's
     * Wi-Fi. Otherwise, on API 29 and later, it requests a Wi-Fi network whose SSID starts with
     * ssid and binds the process to it once it is available.
     */
    public void connect(Context context, String ssid, String password, WifiCipherType type, boolean isTestSameNetWorkConn) {
        // The application context is kept rather than the caller's, so the field holds no
        // activity.
        cnt = context.getApplicationContext();
        this.ssid = ssid;
        WifiManager wifiManager = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            callback("wifi is off", STATUS_WIFI_OFF);
            return;
        }
        if (isTestSameNetWorkConn) {
            // Nothing is reported when the phone is on another network, so the caller receives no
            // status in that case.
            if (isOnDeviceWifi()) callback(ssid, STATUS_CONNECTED);
            return;
        }
        // WifiNetworkSpecifier needs API 29, so older systems return here without reporting any
        // status.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // Releases any earlier request first, so only one network callback stays registered.
        disconnect();
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(password)
                .build();
        // The request does not demand internet access, so a Wi-Fi network without it can satisfy
        // the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        connectivityManager = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network net) {
                network = net;
                // Binding the process routes this app's sockets over the joined network instead of
                // the default one.
                connectivityManager.bindProcessToNetwork(net);
                callback(ssid, STATUS_CONNECTED);
            }

            @Override
            public void onLost(Network net) {
                network = null;
                // Unbinds the process so its traffic falls back to the default network.
                connectivityManager.bindProcessToNetwork(null);
                callback(ssid, STATUS_LOST);
            }

            @Override
            public void onUnavailable() {
                callback(ssid, STATUS_UNAVAILABLE);
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Lets go of the requested network, if any.
     */
    public void disconnect() {
        // Both are null before the first request and after an earlier disconnect, so a repeat call
        // only clears the fields.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = null;
        network = null;
    }

    /**
     * Whether the phone is on the meter's network: joined through this helper or found on it.
     */
    public boolean hasConnect() {
        return network != null || isOnDeviceWifi();
    }

    private boolean isOnDeviceWifi() {
        if (cnt == null || ssid == null) return false;
        WifiManager wifiManager = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
        String current = wifiManager.getConnectionInfo().getSSID();
        // getSSID wraps names in double quotes, so they are stripped before the prefix match,
        // which is the same prefix rule the request uses.
        return current != null && current.replace("\"", "").trim().startsWith(ssid);
    }

    /**
     * This phone's Wi-Fi address as "a.b.c.d".
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the first octet in its lowest byte, so 0x0101A8C0 becomes 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
