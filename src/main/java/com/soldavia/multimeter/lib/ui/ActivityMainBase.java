/*
 * Base screen that links to a measuring device over USB or over the device's own Wi‑Fi access
 * point. It runs a command handshake with the device, shows the readings as numbers, waveforms or
 * both, and pushes firmware packages to it. The link can start from onCreate, the USB and network
 * receivers, the foreground callback or the connect button, and each of these paths reaches
 * connDeviceAndInitOper. That method opens DeviceOrderCenter and sends the IP command. OnResult
 * then answers each device reply with the next command (IP, then init, then wave data), while
 * reSendCmd repeats each pending command until its reply clears it, and a heartbeat thread drops
 * the link when replies stop.
 */
package com.soldavia.multimeter.lib.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldavia.io.socket.ByteHelper;
import com.soldavia.io.socket.CMD;
import com.soldavia.io.socket.CommManager;
import com.soldavia.io.socket.IDeviceOrderAction;
import com.soldavia.io.socket.Logger;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.app.ActivityBase;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.app.FragmentBase;
import com.soldavia.multimeter.lib.app.IDeviceCmd;
import com.soldavia.multimeter.lib.data.FirmInfo;
import com.soldavia.multimeter.lib.data.KV;
import com.soldavia.multimeter.lib.data.WaveFile;
import com.soldavia.multimeter.lib.db.AppDatabase;
import com.soldavia.multimeter.lib.interf.IAction;
import com.soldavia.multimeter.lib.utils.AppHelper;
import com.soldavia.multimeter.lib.utils.DeviceNetWorkHelper;
import com.soldavia.multimeter.lib.utils.DeviceOrderCenter;
import com.soldavia.multimeter.lib.utils.DialogHelper;
import com.soldavia.multimeter.lib.utils.Download;
import com.soldavia.multimeter.lib.utils.FileHelper;
import com.soldavia.multimeter.lib.utils.FirmwareUpdateCheck;
import com.soldavia.multimeter.lib.utils.SharedPreferencesHelper;
import com.soldavia.multimeter.lib.utils.SoftKeyboardHelper;
import com.soldavia.multimeter.lib.utils.ToastHelper;
import com.soldavia.multimeter.lib.utils.UnitHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;
import com.soldavia.multimeter.lib.utils.ZipHelper;
import com.soldavia.multimeter.lib.view.PopUpWindItem;
import com.soldavia.multimeter.lib.view.RecordBtn;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class ActivityMainBase extends ActivityBase implements IDeviceCmd, IDeviceOrderAction {
    /**
     * Static, and holds the screen only through a SoftReference, so the registered receiver does
     * not itself keep the screen reachable; setNetWorkStatus returns at once when the reference
     * has been cleared.
     */
    public static class NetWorkReceiver extends BroadcastReceiver {
        SoftReference<ActivityMainBase> soft;

        public NetWorkReceiver(ActivityMainBase activity) {
            super();
            soft = new SoftReference<>(activity);
        }

        //当前的网络连接状态
        private void setNetWorkStatus(Context context, boolean isDisConnWifi) {
            ActivityMainBase activityMainBase = soft.get();
            if (activityMainBase == null) {
                return;
            }
            boolean connUsb = AppHelper.getApp(activityMainBase).getUsbHelper().isConn();
            if (isDisConnWifi) {
                activityMainBase.setDeviceStatus(ActivityMainBase.CONN_STATUS_UNCONN);
                if (!activityMainBase.switch2DeviceWifi && !activityMainBase.isExit)
                    ToastHelper.shortToast(activityMainBase, activityMainBase.getString(R.string.wifi_turned_off));
            } else {
                Loger.i("NetWorkReceiver 连接到网络 " + ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
                activityMainBase.theSameNetWorkAndConn(!connUsb);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.i("NetWorkReceiver action：" + intent.getAction());
            // Only the DISCONNECTED and CONNECTED states act; intermediate states such as
            // connecting fall through without any change to the link.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//获取连接网络信息
                NetworkInfo.State state = networkInfo.getState();//获取网络连接的状态信息
                boolean disconnected = state.equals(NetworkInfo.State.DISCONNECTED);
                if (disconnected) {
                    Loger.i("NetWorkReceiver wifi断开");
                    setNetWorkStatus(context, true);
                } else if (state.equals(NetworkInfo.State.CONNECTED)) {
                    Loger.i("NetWorkReceiver wifi CONNECTED");
                    setNetWorkStatus(context, false);
                }
            }
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                //监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                // Only switching Wi‑Fi off counts as a disconnect here. Switching it on waits for
                // an actual connection, which arrives as a separate NETWORK_STATE_CHANGED_ACTION
                // broadcast.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Loger.i("NetWorkReceiver wifi close");
                        setNetWorkStatus(context, true);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Loger.i("NetWorkReceiver 系统开启wifi");
                        break;
                }
            }
        }
    }

    /**
     * Inner, non-static receiver so it can call the screen's connect and disconnect methods
     * directly; onCreate registers it for attach and detach, and onDestroy unregisters it.
     */
    public class UsbConnectionReceiver extends BroadcastReceiver {

        public UsbConnectionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.i("base UsbConnectionReceiver action：" + intent.getAction());
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                connDeviceWithUSB();
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // A detach tears down the USB link only when the helper finds no matching device
                // left. It then falls back to the Wi‑Fi path, which connects only if the phone is
                // on the device network.
                if (!AppHelper.getApp(ActivityMainBase.this).getUsbHelper().isUsbDeviceExistNoSetD(ActivityMainBase.this)) {
                    unConnDeviceWithUSB();
                    theSameNetWorkAndConn(true);
                }
            }
        }
    }

    /**
     * Byte lengths of the model, serial and firmware fields that follow the status byte in the IP
     * reply. OnResult copies them in this order, so the firmware field starts at offset 1 + 49 +
     * 17 = 67.
     */
    private static final byte B_DEVICE_MODEL_VERSION = 3;
    private static final byte B_DEVICE_MODEL_LENGTH = 49;
    private static final byte B_DEVICE_MODEL_SN = 17;

    /**
     * Link states passed to setDeviceStatus; only CONN_STATUS_CONN sets isConnDevice, while both
     * the connecting and the unconnected state leave it false.
     */
    public static final int CONN_STATUS_CONNING = 1;
    public static final int CONN_STATUS_UNCONN = 2;
    public static final int CONN_STATUS_CONN = 3;
    /**
     * Values compared with getMeasurePopWindChildLocation to open the unit submenu on the left or
     * the right of the measure menu; any other value leaves the submenu unshown.
     */
    public static final int LEFT = 2;
    public static final int RIGHT = 1;
    /**
     * Horizontal gap added between the measure menu and its unit submenu when initPopWindow2Class
     * positions the submenu.
     */
    static final int POP_WIN_M = 5;
    static final int SEND_OUT = 6;

    /**
     * Request codes for the three child screens; onActivityResult clears the matching isOpen flag
     * when each one returns.
     */
    static final int REQ_FIRM_CODE = 18;
    static final int REQ_SAVE_WAVE_CODE = 19;
    static final int REQ_WAVEFILE_LIST_CODE = 20;
    /**
     * Display modes kept in showStyle and saved under Consts.SHOW_STYLE; switchShowModel maps each
     * to the fragments it shows.
     */
    public static final int SHOW_STYLE_NUM = 1;
    public static final int SHOW_STYLE_WAVE = 2;
    public static final int SHOW_STYLE_BOTH = 3;


    /**
     * Sender marker put into this screen's own RecordBtn broadcasts. The local receiver drops
     * broadcasts that carry it, so the screen does not react to its own sync messages.
     */
    static final int FLAG_LOCAL = 18;
    public static final String USB_PERMISSION = "com.soldavia.oscilloscope.usb.permission";
    /**
     * Of these, only the firmware code is handled in onRequestPermissionsResult, together with the
     * literal code 1 used by the location request.
     */
    public static final int PERM_REQ_CODE_WIFI = 36;
    public static final int PERM_REQ_CODE_STORAGE = 37;
    public static final int PERM_REQ_CODE_STORAGE_SAVEFILE = 38;
    public static final int PERM_REQ_CODE_STORAGE_SAVEFILE_FIRMWARE = 39;

    NetWorkReceiver netWorkReceiver;
    UsbConnectionReceiver usbReceiver;

    BroadcastReceiver broadcastReceiver;
    LocalBroadcastManager localBroadcast;

    /**
     * Keys into reMap for the three handshake commands that reSendCmd repeats. Because they are
     * not numbers, Integer.parseInt throws on them and the tag-order check in reSendCmd never
     * applies to them.
     */
    public final static String RESET_CMD_INIT = "CMD_INIT";
    public final static String RESET_CMD_SETIP = "CMD_SETIP";
    public final static String RESET_CMD_GETWAVE = "CMD_GETWAVE";

    /**
     * Runs the resend loops and the heartbeat loop off the main thread; onDestroy treats a null
     * pool as a screen that finished in onCreate before any setup.
     */
    protected ExecutorService mThreadPool;
    /**
     * The heartbeat loop runs while this is true; it is cleared on timeout and in onDestroy, and
     * set again each time a new link starts.
     */
    boolean checkHeartRun = true;
    /**
     * Time of the last heartbeat reply, guarded by lockHeartBeat. The value 0 means none yet, so
     * the next check starts the clock from the time of that check.
     */
    long lastHeartBeat = 0;
    /**
     * Milliseconds without a heartbeat reply before checkHeartBeat drops the link.
     */
    int TIMEOUT = 4500;
    Object lockHeartBeat = new Object();
    protected WaveFile item;
    long currentHeartBeat = 0;
    /**
     * Current measurement type code, -1 until the device or the user sets one. While it is still
     * -1 the init command asks for DC voltage.
     */
    protected byte measureType = -1;
    /**
     * Tracks who changed the type last: None at start, App after a user pick, Device_Rev once the
     * device acknowledges it, and Device_DataChanged after the next wave frame. It is read and
     * written under lockTypeChanged.
     */
    protected int measureTypeChangedStatus = TypeChangedStatus_None;
    protected Object lockTypeChanged = new Object();

    protected SharedPreferencesHelper sp;

    AppDatabase db;

    int showStyle = 1;
    public PopupWindow popWindowParent;
    public PopupWindow popWindowChild;
    PopUpWindItem chooseParent;


    /**
     * True while live readings are taken in. Wave frames reach WaveDataCenter only while it is set
     * and no saved file is shown.
     */
    public boolean isPlay = false;
    /**
     * True while a saved wave file is on screen instead of live data; onResume1 then leaves the
     * link alone.
     */
    public boolean isOpenWave = false;
    public boolean isConnDevice = false;
    boolean isConnectDeviceWifi = false;
    /**
     * Set while the user is being moved to the device Wi‑Fi. It hides the "Wi‑Fi turned off" toast
     * during the switch and is cleared once that network connects.
     */
    boolean switch2DeviceWifi = false;
    private long lastClickTime = 0;
    /**
     * Set once a package could only be read after extraction with a password. From then on the
     * settings and the package bytes come from the extracted soft/firmw folder.
     */
    boolean isZipEncrypted = false;
    /**
     * Values read from the settings of the chosen package in beginUpdateFirmWave and sent with the
     * update start command.
     */
    String firmWaveVersion;
    byte hardwaveVersionS;
    boolean isForceUpdate;
    boolean isConnUSB = false;// 当前连接的设备 wifi or usb
    /**
     * Hardware version byte, read from offset 70 of the IP reply when the reply is longer than 70
     * bytes.
     */
    byte deviceHardwaveV;
    Object reSendLock = new Object();
    /**
     * Pending commands by tag. The key of each KV counts the sends so far, the value repeats the
     * command, and its time field holds the time of the last send.
     */
    HashMap<String, KV<Integer, IAction>> reMap = new HashMap<>();
    int reSetPowerCount = 0;
    /**
     * Numeric tag and time of the last accepted reSendCmd call, used to drop an older numeric tag
     * that arrives within one second.
     */
    long lastCmdTime;
    int currentTag;
    LinearLayout llDevice, llConn;
    /**
     * Set in onDestroy so that a late Wi‑Fi drop does not show a toast while the screen closes.
     */
    boolean isExit = false;

    private void setConnDeviceStatus(boolean isConn) {
        Loger.i("FrontBack setConnDeviceStatus:" + isConn);
        isConnDevice = isConn;
    }

    /**
     * Keeps isConnDevice in step with the state first, so the subclass's setNetWorkStatus sees the
     * new flag when it redraws.
     */
    public void setDeviceStatus(int connStatus) {
        setConnDeviceStatus(connStatus == CONN_STATUS_CONN);
        Loger.i("FrontBack setDeviceStatus:" + isConnDevice);
        setNetWorkStatus(connStatus);
    }

    public abstract void setNetWorkStatus(int connStatus);

    public abstract int[] getMeasureIconWithValue();

    public abstract int[] getMeasureIconWithFrag();

    public abstract int[] getMeasureIconWithDropDown();

    public abstract int[] getMeasurePopItemSelected();

    public abstract Class<? extends ActivityFirmwareUpdateBase> getFirmwaveAty();

    public abstract Class<? extends ActivityWaveSaveBase> getWaveSaveAty();

    public abstract Class<? extends ActivityWaveFileListBase> getWaveFileListAty();

    public abstract int USBVID();

    public abstract String[] getFirmwaveUrl();

    public abstract String[] getFirmwaveSaveName();

    public abstract int getFirmwaveReqCode();

    public abstract String getFirmwaveDownloadUriField();

    public abstract String getFirmwaveDownloadVersionField();

    public abstract View getSaveWaveBtn();

    public abstract View getOpenWaveBtn();

    public abstract View getMeasureTypeBtn();

    public abstract RadioButton getStyleNumBtn();

    public abstract RadioButton getStyleWaveBtn();

    public abstract RadioButton getStyleNumWaveBtn();

    public abstract int getFragmentNum();

    public abstract int getFragmentWave();

    public abstract int getFragmentWaveBoth()[];

    public abstract WaveDataCenter.IDataChangAction[] getIDataAction();

    public abstract void switchMeasureType(int showStyle);

    public abstract void beginGetWave();

    public abstract void stopDrawWave();

    public abstract int getMeasurePopWind();

    public abstract int[] getMeasurePopWindBtns();

    /**
     * Offsets passed to showAsDropDown for the measure menu; the right-side submenu also adds the
     * x offset.
     */
    public int getMeasurePopWindXoff() {
        return 0;
    }

    ;

    public int getMeasurePopWindYoff() {
        return 0;
    }

    ;

    public abstract int getMeasurePopWindChild();

    public abstract int[] getMeasurePopWindChildBtns();

    public abstract int getMeasurePopWindChildLocation();


    public abstract View getConnDeviceView();

    public abstract View[] getMeasureDropDownListChildRid();

    /**
     * Empty hook, called on the UI thread after the IP reply has filled deviceModel, deviceSN and
     * deviceFirmwaveV.
     */
    public void bindFirmWaveVersion() {

    }

    public abstract View getConnDeviceDialog();

    public abstract int getConnDeviceDialogImgView();

    public abstract int getConnDeviceDialogW();

    public abstract int getConnDeviceDialogH();


    public abstract View getSaveWaveDialog();

    public abstract int getSaveWaveDialogInputName();

    public abstract int getSaveWaveDialogInputRemark();

    public abstract int getSaveWaveDialogBtnCancel();

    public abstract int getSaveWaveDialogBtnOk();

    public abstract int getSaveWaveDialogW();

    public abstract int getSaveWaveDialogH();


    /**
     * Values of measureTypeChangedStatus; see the field for the order in which they follow each
     * other.
     */
    protected static final byte TypeChangedStatus_None = 0;
    protected static final byte TypeChangedStatus_App = 1;
    protected static final byte TypeChangedStatus_Device_Rev = 2;
    protected static final byte TypeChangedStatus_Device_DataChanged = 3;


    Object lockStartFlag = new Object();

    public abstract void setSaveWaveShow(boolean isShow);

    /**
     * Shows the save button only for types that draw a wave, clears earlier samples and switches
     * the data source back to live. Play starts at once on a live link; otherwise a connection
     * attempt is made first.
     */
    @Override
    public void start() {
        Loger.i("waveUtil fill start:" + isOpenWave);
        if (isShowWaveView()) getSaveWaveBtn().setVisibility(View.VISIBLE);
        else getSaveWaveBtn().setVisibility(View.GONE);
        setSaveWaveShow(true);
        WaveDataCenter.getInstance().reset();
        WaveDataCenter.getInstance().setFromFile(false);
        if (isConnDevice) {
            if (!isPlay) {
                isPlay = true;
            }
        } else {
            connDeviceAndInit();
        }
    }

    /**
     * Called through the foreground callback when the app comes back. It returns early while one
     * of this screen's child screens is open or a USB permission request is pending, so those
     * transitions leave the link as it is.
     */
    protected void onResume1() {
        Loger.i("MyApplication onResume 1111 " + AppHelper.getApp(this).getActivityCount());
        Loger.i("multimeter onResume FrontBack:onFront 前 isConnDevice:" + isConnDevice);
        if (isOpenFirmwareUpdate || isOpenSaveWaveFile || isOpenWaveFileList) {
            return;
        }
        if (AppHelper.getApp(this).getUsbHelper().usbPermiReq)
            return;
        Loger.i("MyApplication onResume 2222  " + AppHelper.getApp(this).getActivityCount());
        // Runs after 100 ms and does nothing while a saved wave file is shown. The P03 style
        // always goes through USB; otherwise a known USB device is reconnected if it is not yet
        // linked, and without one the Wi‑Fi path is tried.
        getRootView().postDelayed(() -> {
            boolean lastConnTypeUsb = AppHelper.getApp(this).getUsbHelper().isUsbDeviceExist(this);
            Loger.i("USBHelper:Activity onResume isDisConnAppBack: " + " isConnDevice:" + isConnDevice + " lastConnTypeUsb:" + lastConnTypeUsb + " isOpenWave:" + isOpenWave);
            if (isOpenWave) return;
            if (AppHelper.isSmartSafeP03(this) || lastConnTypeUsb) {
                if (AppHelper.isSmartSafeP03(this)) {
                    connDeviceWithUSB();
                } else if (!AppHelper.getApp(this).getUsbHelper().isConn()) {
                    AppHelper.getApp(this).getUsbHelper().connExistDevice(this);
                }
            } else if (!AppHelper.isSmartSafeP03(this)) {
                theSameNetWorkAndConn(true);
            }
        }, 100);
    }

    /**
     * Called through the foreground callback when the app goes to the background, with the same
     * early returns as onResume1. After 5 ms it drops the links that should not stay open in the
     * background.
     */
    protected void onPause1() {
        Loger.i("MyApplication onPause 1111 " + AppHelper.getApp(this).getActivityCount());
        if (isOpenFirmwareUpdate || isOpenSaveWaveFile || isOpenWaveFileList) {
            return;
        }
        if (AppHelper.getApp(this).getUsbHelper().usbPermiReq)
            return;
        Loger.i("MyApplication onPause 2222 " + AppHelper.getApp(this).getActivityCount());
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOpenFirmwareUpdate)
                    return;
                boolean lastConnTypeUsb = AppHelper.getApp(ActivityMainBase.this).getUsbHelper().isConn();
                if (!AppHelper.isSmartSafeStyle(ActivityMainBase.this)) {
                    WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String ssid = info.getSSID();
                    Loger.i("NetWorkReceiver onPause  连接到网络 " + ssid + " isConnNetWork:");
                    // getSSID returns the name wrapped in double quotes, so they are stripped
                    // before the prefix test against the device access point name.
                    if (ssid.replace("\"", "").trim().startsWith(Consts.DEVICE_AP_SSID)) {
                        // From API 29 the device network comes from DeviceNetWorkHelper and is
                        // released with it. Below that only a Wi‑Fi link is dropped, leaving a USB
                        // link to the branch that follows.
                        if (Build.VERSION.SDK_INT >= 29) {
                            disconnectNetwork();
                        } else {
                            if (!lastConnTypeUsb) {
                                Loger.i("NetWorkReceiver onPause connDeviceAndInit ");
                                DeviceOrderCenter.getInstance().exit();
                                dissConn();
                                setDeviceStatus(ActivityMainBase.CONN_STATUS_UNCONN);
                            }
                        }
                    }
                }

                Loger.i("multimeter onPause FrontBack:onBack 前 isConnDevice:" + isConnDevice + " lastConnTypeUsb:" + lastConnTypeUsb);
                // USB links and the P03 style, which always uses USB, are closed whenever the app
                // goes to the background.
                if (AppHelper.isSmartSafeP03(ActivityMainBase.this) || lastConnTypeUsb) {
                    DeviceOrderCenter.getInstance().exit();
                    unConnDeviceWithUSB();
                }
                Loger.i("multimeter FrontBack:onBack 后 isConnDevice:" + isConnDevice);
            }
        }, 5);
    }

    /**
     * Stops the command center before marking the link down, then releases the device network held
     * by the helper; the helper may still be null if onCreate returned early.
     */
    private void disconnectNetwork() {
        DeviceOrderCenter.getInstance().exit();
        dissConn();
        setDeviceStatus(ActivityMainBase.CONN_STATUS_UNCONN);
        if (deviceNetWorkHelper != null)
            deviceNetWorkHelper.disconnect();
    }

    // 隐藏底部导航栏
    protected void hideBottomUIMenu() {
        // Applies a fixed system UI visibility value, through the decor view on API levels 12 to
        // 18 and through the window attributes from 19 on; older levels are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = 2050;
            window.setAttributes(params);
        }
    }

    /**
     * Sets up in order: preferences, the foreground callback, the worker pool, the network helper,
     * local broadcasts, firmware permissions and loading, the button handlers, the fragments and
     * the USB receiver. After 100 ms it starts Wi‑Fi monitoring, the saved display mode, the data
     * listeners and USB.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Loger.i("FrontBack:Activity onCreate");

        sp = new SharedPreferencesHelper(this);

        // A second copy started from the launcher while the task already runs another screen
        // closes at once, leaving the running copy and its link untouched.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // The application reports foreground and background changes here instead of through this
        // screen's own onResume and onPause, so child screens of this app do not count as leaving.
        AppHelper.getApp(this).appForegroundCallback = isFront -> {
            if (isFront) {
                Loger.i("MyApplication: callback onResume1 ===> " + isFront);
                onResume1();
            } else {
                Loger.i("MyApplication: callback onPause1 ===> " + isFront);
                onPause1();
            }
        };

        FileHelper.setCnt(this);
        if (mThreadPool == null) {
            mThreadPool = Executors.newCachedThreadPool();
        }
        if (deviceNetWorkHelper == null) {
            deviceNetWorkHelper = new DeviceNetWorkHelper();
        }

        localBroadcast = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RecordBtn.ACTION);
        intentFilter.addAction(Consts.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(Consts.ACTION_USB_DEVICE_DETACHED);
        // Keeps isPlay in step with RecordBtn broadcasts sent from elsewhere. Missing extras read
        // as sender 0 and status false.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                i("broadcastReceiver>>>" + intent.getAction());
                if (intent.getAction().equals(RecordBtn.ACTION)) {

                    int btnHashCode = intent.getIntExtra(Consts.I_K_1, 0);
                    Loger.i("Activity 收到广播  btnHashCode:" + btnHashCode);
                    if (btnHashCode == ActivityMainBase.FLAG_LOCAL) {
                        return;
                    }

                    boolean status = intent.getBooleanExtra(Consts.I_K, false);
                    Loger.i("Activity 收到广播  btnHashCode:" + btnHashCode + " status:" + status);

                    if (isPlay != status) {
                        isPlay = status;
                    }
                }
            }

        };
        localBroadcast.registerReceiver(broadcastReceiver, intentFilter);

        // One slot per firmware URL, with the same index in firmInfo, path and getFirmwaveSaveName
        // for the same package.
        firmInfo = new FirmInfo[getFirmwaveUrl().length];
        path = new String[firmInfo.length];
        String[] permisses = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // The callback runs only when all three permissions are already granted; otherwise
        // onRequestPermissionsResult loads the firmware info once every requested permission is
        // granted.
        reqPermiss(permisses, PERM_REQ_CODE_STORAGE_SAVEFILE_FIRMWARE, result -> {
            loadFirmWaveInfoWithNet();
        });

        if (getConnDeviceView() != null) {
            // While connected, a tap disconnects a Wi‑Fi link but only shows a toast for a USB
            // link, which goes away by unplugging. While not connected, a tap starts the Wi‑Fi
            // connection after the location check.
            getConnDeviceView().setOnClickListener(v -> {
                if (isConnDevice) {
                    if (AppHelper.getApp(this).getUsbHelper().isConn()) {
                        ToastHelper.shortToast(this, getString(R.string.dis_conn_device_usb));
                    } else {
                        disconnectNetwork();
                        ToastHelper.shortToast(this, getString(R.string.dis_conn_device));
                    }
                } else {
                    showConnectDeviceWithPermission();
                }
            });
        }

        // The save screen opens only when WaveDataCenter holds samples; the flag keeps the
        // foreground callback from treating the visit as leaving the app.
        getSaveWaveBtn().setOnClickListener(v -> {
            if (WaveDataCenter.getInstance().getData().size() == 0) {
                ToastHelper.shortToast(this, getString(R.string.no_data));
            } else {
                isOpenSaveWaveFile = true;
                startActivityForResult(new Intent(this, getWaveSaveAty()), REQ_SAVE_WAVE_CODE);
            }
        });

        if (getOpenWaveBtn() instanceof Button) {
            // Keeps the open button's layout text when the button is a Button.
            WAVE_OPEN = ((Button) getOpenWaveBtn()).getText().toString();
        }
        getOpenWaveBtn().setOnClickListener(v -> {

            // Taps within 1000 ms of the last accepted one are ignored. A negative gap, for
            // example after a clock change, is accepted and restarts the window.
            long nowClickTime = System.currentTimeMillis();
            long timeInterval = nowClickTime - lastClickTime;
            if (timeInterval >= 0 && timeInterval <= 1000) {
                return;
            } else {
                lastClickTime = nowClickTime;
            }
            // Works as a toggle: without a file on screen it opens the list of saved waves, and
            // with a file on screen it returns to live data and clears the graphs.
            if (!isOpenWave) {
                Intent intent = new Intent(this, getWaveFileListAty());
                intent.putExtra(Consts.I_K_1, getWaveSaveAty().getName());
                isOpenWaveFileList = true;
                startActivityForResult(intent, ActivityMainBase.REQ_WAVEFILE_LIST_CODE);
            }

            if (isOpenWave) {
                isOpenWave = false;
                WaveDataCenter.getInstance().setFromFile(false);
                switchMeasureType(showStyle);
                resetFrags(true);
                getSaveWaveBtn().setVisibility(View.VISIBLE);
            }
        });
        // Each style button saves the new mode and lets the subclass redraw for it.
        getStyleNumBtn().setOnClickListener(v -> {
            showStyle = SHOW_STYLE_NUM;
            switchShowModel(true);
            switchMeasureType(showStyle);
        });
        getStyleNumWaveBtn().setOnClickListener(v -> {
            showStyle = SHOW_STYLE_BOTH;
            switchShowModel(true);
            switchMeasureType(showStyle);
        });
        getStyleWaveBtn().setOnClickListener(v -> {
            showStyle = SHOW_STYLE_WAVE;
            switchShowModel(true);
            switchMeasureType(showStyle);
        });
        getMeasureTypeBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopWindow(v);
            }
        });

        // Fragments are looked up by the ids from the subclass, so those ids must belong to
        // fragments of the layout set before this point.
        FragmentManager fm = getSupportFragmentManager();
        fragNum = (FragmentBase) fm.findFragmentById(getFragmentNum());
        fragWave = (FragmentBase) fm.findFragmentById(getFragmentWave());
        fragWaveBoth = new FragmentBase[getFragmentWaveBoth().length];
        for (int i = 0, length = getFragmentWaveBoth().length; i < length; i++) {
            fragWaveBoth[i] = (FragmentBase) fm.findFragmentById(getFragmentWaveBoth()[i]);
        }

        // Registered with the system rather than locally, because attach and detach broadcasts
        // come from the platform.
        usbReceiver = new UsbConnectionReceiver();
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, usbFilter);

        // The USB helper looks for devices with this vendor id.
        AppHelper.getApp(this).getUsbHelper().VENDOR_ID = USBVID();

        getRootView().postDelayed(() -> {
            if (isMonitorNewWork()) {
                // The first connection attempt, with the same-network test enabled, marks the link
                // connected only when the helper reports STATUS_CONNECTED; other states change
                // nothing here.
                connDeviceNetWork((msg, status) -> {
                    if (status == DeviceNetWorkHelper.STATUS_CONNECTED) {
                        isConnectDeviceWifi = true;
                        setDeviceStatus(ActivityMainBase.CONN_STATUS_CONN);
                    }
                }, true);
                netWorkReceiver = new NetWorkReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                registerReceiver(netWorkReceiver, filter);//将BroadcastReceiver实例注册到系统中
            }
            // The saved display mode is applied without saving it again, and defaults to the wave
            // view when nothing was saved.
            showStyle = sp.getInt(Consts.SHOW_STYLE, SHOW_STYLE_WAVE);
            switchShowModel(false);
            switch (showStyle) {
                case SHOW_STYLE_WAVE:
                    getStyleWaveBtn().setChecked(true);
                    break;
                case SHOW_STYLE_NUM:
                    getStyleNumBtn().setChecked(true);
                    break;
                case SHOW_STYLE_BOTH:
                    getStyleNumWaveBtn().setChecked(true);
                    break;
            }

            // The subclass's data listeners are added to the shared WaveDataCenter each time this
            // runs, and onDestroy releases the center.
            for (WaveDataCenter.IDataChangAction iDataChangAction : getIDataAction()) {
                WaveDataCenter.getInstance().addIDataChangAction(iDataChangAction);
            }

            // The continuity callback may come from a non-UI thread, so the beep is played on the
            // UI thread.
            WaveDataCenter.getInstance().setOnOffAction(isOnOff -> runOnUiThread(() -> playBeep()));

            //USB
            AppHelper.getApp(this).getUsbHelper().setCallback(() -> {
                Loger.i("connDeviceWithUSB callback");
                setDeviceStatus(CONN_STATUS_CONN);
                connDeviceAndInitOper(true);
            });
            // The P03 style skips the check here; it reaches USB later through connDeviceAndInit.
            if (!AppHelper.isSmartSafeP03(this))
                connDeviceWithUSB();

        }, 100);
    }

    /**
     * Asks the USB helper to look for the device only while isAppBack reports the foreground,
     * which is always unless a subclass overrides it. A successful link reports back through the
     * callback set in onCreate or initUsbHelper.
     */
    private void connDeviceWithUSB() {
        Loger.i("FrontBack connDeviceWithUSB isForeground:");
        if (!isAppBack()) {
            AppHelper.getApp(this).getUsbHelper().check(ActivityMainBase.this);
        }
        Loger.i("FrontBack connDeviceWithUSB ");
    }

    /**
     * Releases the helper on the calling thread but updates the status on the UI thread, since
     * receivers and background code both call it.
     */
    protected void unConnDeviceWithUSB() {
        isConnUSB = false;
        AppHelper.getApp(this).getUsbHelper().release();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDeviceStatus(CONN_STATUS_UNCONN);
                Loger.i("FrontBack unConnDeviceWithUSB ");
            }
        });
    }

    /**
     * Subclasses that return false skip the first Wi‑Fi connection attempt and the network
     * receiver.
     */
    public boolean isMonitorNewWork() {
        return true;
    }

    /**
     * Repeats the USB setup from onCreate, for subclasses that released the helper through
     * releaseUsbHelper and need it again.
     */
    protected void initUsbHelper() {
        //USB
        AppHelper.getApp(this).getUsbHelper().VENDOR_ID = USBVID();
        AppHelper.getApp(this).getUsbHelper().setCallback(() -> {
            Loger.i("connDeviceWithUSB callback");
            setDeviceStatus(CONN_STATUS_CONN);
            connDeviceAndInitOper(true);
        });
    }

    protected void releaseUsbHelper() {
        AppHelper.getApp(this).getUsbHelper().release();
        AppHelper.getApp(this).releaseUSBHelper();
    }

    /**
     * Starts the Wi‑Fi link only when the phone is on the device network, the helper holds a
     * connection and the flag is true; callers pass true when USB is not in use.
     */
    private void theSameNetWorkAndConn(boolean isConnUsb) {
        WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        if (ssid.replace("\"", "").trim().startsWith(Consts.DEVICE_AP_SSID) && isConnUsb) {
            if (!deviceNetWorkHelper.hasConnect())
                return;
            connDeviceAndInit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy that finished in onCreate started nothing: the running screen's link, listeners
        // and foreground callback stay.
        if (mThreadPool == null) return;
        // Removes the folder that encrypted packages are extracted into.
        FileHelper.deleteDir(FileHelper.getSD() + "soft/firmw", false);
        Loger.i("multimeter FrontBack:onBack onDestroy" + (deviceNetWorkHelper == null));
        isExit = true;
        if (deviceNetWorkHelper != null)
            deviceNetWorkHelper.disconnect();
        Loger.i("multimeter FrontBack:onBack onDestroy 2" + (netWorkReceiver == null));
        if (netWorkReceiver != null)
            unregisterReceiver(netWorkReceiver);
        if (usbReceiver != null)
            unregisterReceiver(usbReceiver);
        if (broadcastReceiver != null && localBroadcast != null)
            localBroadcast.unregisterReceiver(broadcastReceiver);
        WaveDataCenter.getInstance().release();
        if (soundPool != null) soundPool.release();
        if (soundPoolMap != null) soundPoolMap.clear();
        // Clearing the flag ends the heartbeat loop at its next pass, and shutdown lets running
        // resend and heartbeat tasks finish without accepting new ones.
        checkHeartRun = false;
        if (mThreadPool != null)
            mThreadPool.shutdown();
        dissConn();
        AppHelper.getApp(this).appForegroundCallback = null;
        Loger.i("multimeter FrontBack:onBack onDestroy2");

    }

    public static void i(String msg) {
        Loger.i("ActivityMain-->:" + msg);
    }

    /**
     * 普通按钮事件
     */
    public void keyBoardCmd(byte cmd1, byte code) {

    }

    /**
     * Progress goes out as a local broadcast to the firmware screen; the failure cases in OnResult
     * send -1.
     */
    public void sendFirmwaveUpdatePro2Aty(int pro) {
        Intent intent = new Intent(Consts.ACTION_FIRMWAVE_UPDATE);
        intent.putExtra(Consts.I_K_1, pro);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Number of packages the chosen firmware file is split into, set in beginUpdateFirmWave and
     * used for the progress percentage.
     */
    byte sendTimes;
    String path[];
    FirmInfo[] firmInfo;

    /**
     * Runs once per screen, after the first IP reply. It picks the package index for the reported
     * model, compares the package version with the device version and starts the update only when
     * the package is newer.
     */
    private void checkFirmWaveUpdate() {

        if (TextUtils.isEmpty(deviceModel)) {
            return;
        }
        // Only the CAR9 model uses the second package; the other three listed models use the
        // first, and any other model leaves the index at -1 so no update starts.
        if (Consts.FIRMWARE_MODEL_CAR9.equals(deviceModel))
            firmWaveIC = 1;
        else if (Consts.FIRMWARE_MODEL_OSCMULT.equals(deviceModel))
            firmWaveIC = 0;
        else if (Consts.FIRMWARE_MODEL_DIAG3.equals(deviceModel))
            firmWaveIC = 0;
        else if (Consts.FIRMWARE_MODEL_P03.equals(deviceModel))
            firmWaveIC = 0;

        // With a single firmware URL every model uses index 0, including models that are not
        // listed above.
        if (path.length == 1) {
            firmWaveIC = 0;
        }

        if (firmWaveIC == -1)
            return;

        boolean update = false;
        Loger.i("beginUpdateFirmWave checkFirmWaveUpdate:" + update + " firmInfo:" + (firmInfo[firmWaveIC] != null ? firmInfo[firmWaveIC] : "null") + " deviceFirmwaveV:" + (deviceFirmwaveV != null ? deviceFirmwaveV : "null") + " path:" + path);
        if (firmInfo[firmWaveIC] != null && deviceFirmwaveV != null && !TextUtils.isEmpty(path[firmWaveIC])) {
            try {

                Loger.i("beginUpdateFirmWave checkFirmWaveUpdate: 111:" + Integer.parseInt(firmInfo[firmWaveIC].version.replace(".", "")) + " 222:" + Integer.parseInt(deviceFirmwaveV.replace(".", "")));
                // Versions are compared part by part as numbers, with missing parts read as 0. For
                // instance 1.10.0 against 1.9.3 stops at the second part with 10 - 9 = 1 and
                // updates, while 1.2 against 1.2.0 gives 0 and does not.
                String[] zipV = firmInfo[firmWaveIC].version.split("\\."), meterV = deviceFirmwaveV.split("\\.");
                int diff = 0;
                for (int k = 0; diff == 0 && k < Math.max(zipV.length, meterV.length); k++) {
                    diff = (k < zipV.length ? Integer.parseInt(zipV[k]) : 0) - (k < meterV.length ? Integer.parseInt(meterV[k]) : 0);
                }
                update = diff > 0;
            } catch (Exception e) {
                // If either version holds a part that is not a number, including in the log line
                // above, the whole strings are compared as text instead.
                update = firmInfo[firmWaveIC].version.compareTo(deviceFirmwaveV) > 0;
            }
            Loger.i("beginUpdateFirmWave update:" + update + " firmInfo.version:" + firmInfo[firmWaveIC].version + " deviceFirmwaveV:" + deviceFirmwaveV + " path:" + path[firmWaveIC]);
            if (update) {
                beginUpdateFirmWave();
            }
        } else {
            Loger.i("beginUpdateFirmWave firmInfo is null or deviceFirmwaveV is null");
        }
    }

    /**
     * Index of the package chosen for the connected device, -1 until checkFirmWaveUpdate matches a
     * model.
     */
    int firmWaveIC = -1;

    /**
     * Downloads firmware info over a network that can reach the internet: the first connected
     * mobile network, Wi‑Fi that is not the device access point, or any other type. With no
     * networks, or Wi‑Fi on the device access point, the stored packages are read instead.
     */
    private void loadFirmWaveInfoWithNet() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        Loger.i("beginUpdateFirmWave ConnectivityManager Length:" + networks.length);
        if (networks.length > 0) {
            Network network = null;
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo net = cm.getNetworkInfo(networks[i]);
                Loger.i("loadFirmWaveInfoWithNet 网络 " + net.isConnected() + " 2:" + net.getType());
                if (net.isConnected()) {
                    Loger.i("loadFirmWaveInfoWithNet 网络 " + net.isConnected() + " 2:" + net.getType());
                    if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Loger.i("beginUpdateFirmWave ConnectivityManager TYPE_MOBILE:");
                        network = networks[i];
                        loadFirmWaveInfo(network);
                        break;
                    } else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String ssid = info.getSSID();
                        Loger.i("beginUpdateFirmWave loadFirmWaveInfoWithNet 连接到网络 " + ssid);
                        // The SSID comes from the current Wi‑Fi connection, not from this network
                        // entry. On the device network the local packages are loaded and the scan
                        // goes on to the next network.
                        if (!ssid.replace("\"", "").trim().startsWith(Consts.DEVICE_AP_SSID)) {
                            loadFirmWaveInfo(networks[i]);
                            break;
                        } else {
                            Loger.i("beginUpdateFirmWave loadFirmWaveInfoWithNet 当前网络是 " + Consts.DEVICE_AP_SSID + " 跳出去");
                            initLocalFirmWaveZip();
                        }
                    } else {
                        Loger.i("beginUpdateFirmWave ConnectivityManager TYPE_WIFI:");
                        loadFirmWaveInfo(networks[i]);
                        break;
                    }
                }
            }
        } else {
            initLocalFirmWaveZip();
        }
    }

    /**
     * The checker calls back once per package index. The local path is always soft/ plus the save
     * name and suffix; a package is downloaded only when the checker reports one and its URL
     * differs from the last one stored.
     */
    private void loadFirmWaveInfo(Network network) {
        Loger.i("beginUpdateFirmWave loadFirmWaveInfo:" + this.getFirmwaveUrl() + " getFirmwaveReqCode():" + getFirmwaveReqCode() + " getFirmwaveDownloadUriField():" + getFirmwaveDownloadUriField() + " getFirmwaveDownloadVersionField():" + getFirmwaveDownloadVersionField());
        FirmwareUpdateCheck.start(network, this.getFirmwaveUrl(), getFirmwaveSaveName(), getFirmwaveReqCode(), getFirmwaveDownloadUriField(), getFirmwaveDownloadVersionField(), (url, result, handle, saveName, index) -> {
            try {

                String pathFolder = "soft/";
                path[index] = FileHelper.getSD() + pathFolder + saveName + Consts.FIRMWARE_NAME_SUFFIX;
                if (handle) {

                    // The URL plus result of the last completed download is stored per save name.
                    // A match with an existing file reuses the file; a mismatch deletes the old
                    // file before downloading again.
                    String lastURI = sp.get("LAST_NET_FIRMWARE_URI_" + saveName, "");
                    Loger.i("beginUpdateFirmWave lastURI:" + lastURI + " current:" + url + result + " eq:" + lastURI.equals(url + result));
                    File f = new File(path[index]);
                    if (!lastURI.equals(url + result)) {
                        Loger.i("beginUpdateFirmWave 存在不同版本固件包 删除  :" + path[index]);
                        f.delete();
                    } else {
                        if (f.exists()) {
                            Loger.i("beginUpdateFirmWave 已经存在同名固件包 firmInfo：" + firmInfo[index]);
                            initLocalFirmWaveZipUnCommpress(index);
                            return;
                        }
                        Loger.i("beginUpdateFirmWave 压缩包不存在：" + firmInfo[index]);
                    }
                    // The URL is stored only after a download completes, so an interrupted
                    // download is fetched again next time.
                    Download.DownloadCallBack downloadCallBack = () -> {
                        Loger.i("beginUpdateFirmWave 下载固件成功 :");
                        sp.save("LAST_NET_FIRMWARE_URI_" + saveName, (url + result));
                        initLocalFirmWaveZipUnCommpress(index);
                    };
                    Download download = new Download(downloadCallBack);
                    download.start(network, url, path[index]);
                    Loger.i("beginUpdateFirmWave 压缩包开始下载：" + firmInfo[index]);
                } else {
                    // When the checker reports nothing to handle, the stored package, if there is
                    // one, is read.
                    initLocalFirmWaveZipUnCommpress(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fills every path not yet set with the default location and reads each package that has a
     * save name.
     */
    private void initLocalFirmWaveZip() {
        String[] names = getFirmwaveSaveName();
        Loger.i("beginUpdateFirmWave path为 names :" + names.length);
        for (int i = 0, length = names.length; i < length; i++) {
            String name = names[i];
            if (TextUtils.isEmpty(path[i])) {
                String pathFolder = "soft/";
                path[i] = FileHelper.getSD() + pathFolder + name + Consts.FIRMWARE_NAME_SUFFIX;
            }
            if (!TextUtils.isEmpty(name)) {
                Loger.i("beginUpdateFirmWave path为 iii :" + i);
                initLocalFirmWaveZipUnCommpress(i);
            }

        }
    }

    /**
     * Reads the package settings into firmInfo[i]. If the plain zip read fails, the package is
     * extracted with a password into soft/firmw and setting.json is read from there, which also
     * switches the update to the extracted files.
     */
    private void initLocalFirmWaveZipUnCommpress(int i) {
        if (path == null || !(path == null || i < path.length)) {
            Loger.i("beginUpdateFirmWave path为空 :" + path[i]);
            return;
        }
        Loger.i("beginUpdateFirmWave 加载本地固件信息 :" + path[i] + " path.length:" + path.length + " i:" + i);
        File f = new File(path[i]);
        if (f.exists()) {
            try {
                String settingJson;
                Loger.i("beginUpdateFirmWave 加载本地固件信息 1:" + path[i]);
                settingJson = FileHelper.readZipFile(f, Consts.FIRMWARE_NAME_SETTING);
                Gson gson = new Gson();
                firmInfo[i] = gson.fromJson(settingJson, new TypeToken<FirmInfo>() {
                }.getType());
            } catch (Exception e) {
                String dir = FileHelper.getSD() + "soft/firmw";
                FileHelper.deleteDir(dir, false);
                if (ZipHelper.uncompressZip4j(path[i], dir, "ZIP_PASSWORD") == 0) {
                    isZipEncrypted = true;
                    Loger.i("beginUpdateFirmWave 加载本地固件信息 5加密文件 :" + dir + " isZipEncrypted:" + isZipEncrypted);
                    String json = FileHelper.loadFile(dir + "/setting.json");
                    Gson gson = new Gson();
                    firmInfo[i] = gson.fromJson(json, new TypeToken<FirmInfo>() {
                    }.getType());

                    Loger.i("beginUpdateFirmWave 加密文件 setting:" + json + " isZipEncrypted:" + isZipEncrypted);
                }
                e.printStackTrace();
            }
        } else {
            Loger.i("beginUpdateFirmWave 不能上网 目标文件不存在 :" + path[i]);

        }
    }

    /**
     * Returns the package settings as JSON text from the extracted folder or from the zip. It
     * returns an empty string when neither can be read, which makes the JSON parse in
     * beginUpdateFirmWave throw so no update starts.
     */
    private String getZipSetting(File file) {
        if (isZipEncrypted) {
            String dir = FileHelper.getSD() + "soft/firmw";
            File dirF = new File(dir);
            if (dirF.exists()) {
                return FileHelper.loadFile(dir + "/setting.json");
            }
            return "";
        } else {
            String json = null;
            try {
                json = FileHelper.readZipFile(file, Consts.FIRMWARE_NAME_SETTING);
            } catch (Exception e) {
                e.printStackTrace();
                json = "";
            }
            return json;
        }
    }

    /**
     * Requests only the permissions not yet granted. The action runs at once only when none are
     * missing; otherwise the answer arrives in onRequestPermissionsResult under reqCode.
     */
    private void reqPermiss(String[] permisses, int reqCode, IAction action) {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < permisses.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permisses[i]) != PackageManager.PERMISSION_GRANTED) {
                datas.add(permisses[i]);
            }
        }

        if (datas.isEmpty()) {
            if (action != null)
                action.onResult(null);
        } else {
            ActivityCompat.requestPermissions(this, datas.toArray(new String[datas.size()]), reqCode);
        }
    }

    //FRAGMENT
    FragmentBase fragNum, fragWave, fragWaveBoth[];

    /**
     * Shows or hides each fragment for showStyle, checks the matching radio button and saves the
     * mode only when asked. It runs before the mode's first use so the fragments match the stored
     * value.
     */
    private void switchShowModel(boolean save) {
        FragmentManager fm = getSupportFragmentManager();
        Loger.i("switchShowModel:" + showStyle);
        if (fragNum != null)
            switchFragmentDisplay(fm, fragNum, showStyle == SHOW_STYLE_NUM);
        if (fragWave != null)
            if (fragWaveBoth != null && showStyle == SHOW_STYLE_BOTH && fragWaveBoth.length > 1) {
                switchFragmentDisplay(fm, fragWave, true);
            } else {
                switchFragmentDisplay(fm, fragWave, showStyle == SHOW_STYLE_WAVE);
            }
        if (fragWaveBoth != null)
            for (FragmentBase fragmentBase : fragWaveBoth) {
                // A combined fragment that is fragWave is skipped so its visibility set above is
                // not overridden.
                if (!fragmentBase.equals(fragWave))
                    switchFragmentDisplay(fm, fragmentBase, showStyle == SHOW_STYLE_BOTH);
            }

        switch (showStyle) {
            case SHOW_STYLE_NUM:
                getStyleNumBtn().setChecked(true);
                break;
            case SHOW_STYLE_WAVE:
                getStyleWaveBtn().setChecked(true);
                break;
            case SHOW_STYLE_BOTH:
                getStyleNumWaveBtn().setChecked(true);
                break;
        }
        if (save)
            sp.save(Consts.SHOW_STYLE, showStyle);
    }

    /**
     * Builds the first-level measure menu. The button ids must come in the order AC voltage, AC
     * current, DC voltage, DC current, resistance, diode, continuity and, optionally, capacitance,
     * which is the order the click handler and the icon arrays assume.
     */
    private void initPopWindow(View vMain) {

        LayoutInflater lf = LayoutInflater.from(this);
        View popupWindow = lf.inflate(getMeasurePopWind(), null, false);
        final int[] ids = getMeasurePopWindBtns();
        PopUpWindItem frontVAC = popupWindow.findViewById(ids[0]);
        PopUpWindItem frontAAC = popupWindow.findViewById(ids[1]);
        PopUpWindItem frontVDC = popupWindow.findViewById(ids[2]);
        PopUpWindItem frontADC = popupWindow.findViewById(ids[3]);
        PopUpWindItem front_Resistance = popupWindow.findViewById(ids[4]);
        PopUpWindItem front_Diode = popupWindow.findViewById(ids[5]);
        PopUpWindItem front_On_off = popupWindow.findViewById(ids[6]);

        popWindowParent = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindowParent.setTouchable(true);
        popWindowParent.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindowParent.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Cleared each time the menu opens, so the first pick does not reset the background of an
        // item from an earlier menu.
        chooseParent = null;
        popWindowParent.showAsDropDown(vMain, getMeasurePopWindXoff(), getMeasurePopWindYoff());

        final int[] resSelected = getMeasurePopItemSelected();

        // The previous pick's background goes back to resSelected[0]. Voltage and current items
        // open the unit submenu with their AC or DC and voltage or current flags, while the
        // remaining items set the type, send it and close the menu.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseParent != null) {
                    chooseParent.ll.setBackgroundResource(resSelected[0]);
                }

                chooseParent = (PopUpWindItem) v;
                if (v.getId() == ids[0]) {
                    Loger.i("click 1");
                    chooseParent.ll.setBackgroundResource(resSelected[1]);
                    initPopWindow2Class(v, false, true);
                    return;
                }
                if (v.getId() == ids[1]) {
                    Loger.i("click 2");
                    chooseParent.ll.setBackgroundResource(resSelected[2]);
                    initPopWindow2Class(v, false, false);
                    return;
                }

                if (v.getId() == ids[2]) {
                    Loger.i("click 3");
                    chooseParent.ll.setBackgroundResource(resSelected[2]);
                    initPopWindow2Class(v, true, true);
                    return;
                }
                if (v.getId() == ids[3]) {
                    Loger.i("click 4");
                    chooseParent.ll.setBackgroundResource(resSelected[2]);
                    initPopWindow2Class(v, true, false);
                    return;
                }
                if (v.getId() == ids[4]) {
                    Loger.i("click 5");
                    measureType = UnitHelper.CMD_DMM_TYPE_RESI;
                    bindMeasureDropDownListAndsyncUI();
                    sendMsgWithMeasureType(UnitHelper.CMD_DMM_TYPE_RESI);
                    popWindowParent.dismiss();
                    return;
                }
                if (v.getId() == ids[5]) {
                    Loger.i("click 6");
                    measureType = UnitHelper.CMD_DMM_TYPE_DIODE;
                    bindMeasureDropDownListAndsyncUI();
                    sendMsgWithMeasureType(UnitHelper.CMD_DMM_TYPE_DIODE);
                    popWindowParent.dismiss();
                    return;
                }

                if (v.getId() == ids[6]) {
                    Loger.i("click 7");
                    measureType = UnitHelper.CMD_DMM_TYPE_ONFF;
                    bindMeasureDropDownListAndsyncUI();
                    sendMsgWithMeasureType(UnitHelper.CMD_DMM_TYPE_ONFF);
                    popWindowParent.dismiss();
                    return;
                }
                if (ids.length > 7 && v.getId() == ids[7]) {
                    measureType = UnitHelper.CMD_DMM_TYPE_CAPAC;
                    bindMeasureDropDownListAndsyncUI();
                    sendMsgWithMeasureType(UnitHelper.CMD_DMM_TYPE_CAPAC);
                    popWindowParent.dismiss();
                    return;
                }
            }
        };


        frontVAC.setOnClickListener(onClickListener);

        frontAAC.setOnClickListener(onClickListener);

        frontVDC.setOnClickListener(onClickListener);

        frontADC.setOnClickListener(onClickListener);

        front_Resistance.setOnClickListener(onClickListener);

        front_Diode.setOnClickListener(onClickListener);

        front_On_off.setOnClickListener(onClickListener);

        if (ids.length > 7) {
            popupWindow.findViewById(ids[7]).setOnClickListener(onClickListener);
        }
    }


    /**
     * Builds the unit submenu next to the picked item: the base unit and the milli unit, plus a
     * micro unit for current when a third id exists.
     */
    private void initPopWindow2Class(View v, boolean isDc, boolean isV) {
        LayoutInflater lf = LayoutInflater.from(this);
        View popupWindow = lf.inflate(getMeasurePopWindChild(), null, false);
        final int[] ids = getMeasurePopWindChildBtns();

        PopUpWindItem child_1 = popupWindow.findViewById(ids[0]);
        PopUpWindItem child_2 = popupWindow.findViewById(ids[1]);
        child_1.setName(getString(isV ? R.string.V : R.string.A));
        child_2.setName(getString(isV ? R.string.Vm : R.string.Am));

        popWindowChild = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindowChild.setTouchable(true);
        popWindowChild.setTouchInterceptor((v1, event) -> false);
        popWindowChild.setBackgroundDrawable(new ColorDrawable(0x00000000));

        Logger.e(("----") + ">" + getMeasurePopWindChildLocation() + " v.getWidth():" + chooseParent.name.getWidth() + " POP_WIN_M:" + POP_WIN_M + " left:" + getMeasurePopWindXoff());
        // The submenu is placed beside the measure menu at the top of the picked item. For
        // instance, a 200 px wide item with x offset 0 opens it 205 px to the right.
        switch (getMeasurePopWindChildLocation()) {
            case RIGHT: {
                popWindowChild.showAsDropDown(getMeasureTypeBtn(), v.getWidth() + getMeasurePopWindXoff() + POP_WIN_M, chooseParent.getTop());
                break;
            }
            case LEFT: {
                popWindowChild.showAsDropDown(getMeasureTypeBtn(), -v.getWidth() - POP_WIN_M, chooseParent.getTop());
                break;
            }
        }

        // A pick maps to the base, milli or micro type, sends it and closes both menus. ch3 is 0
        // when only two ids exist, so the third branch does not match any of the listed ids.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ch3 = ids.length > 2 ? ids[2] : 0;
                Logger.e(("----") + ">" + ids.length + " ch3:" + ch3 + " v.getId():" + v.getId() + " ch3:" + ch3);
                if (v.getId() == ids[0]) {
                    measureType = sendMsgWithSwitchMeasureType(isDc, isV, false);
                    bindMeasureDropDownListAndsyncUI();
                    popWindowParent.dismiss();
                } else if (v.getId() == ids[1]) {
                    measureType = sendMsgWithSwitchMeasureType(isDc, isV, true);
                    bindMeasureDropDownListAndsyncUI();
                    popWindowParent.dismiss();
                } else if (v.getId() == ch3) {
                    measureType = sendMsgWithSwitchMeasureType(isDc, isV, false, true);
                    bindMeasureDropDownListAndsyncUI();
                    popWindowParent.dismiss();
                }
                popWindowChild.dismiss();
            }
        };
        // The micro item and its divider are only shown for current.
        if (ids.length > 2) {
            if (!isV) {
                PopUpWindItem child_3 = popupWindow.findViewById(ids[2]);
                if (child_3 != null) {
                    child_3.setName(getString(R.string.uA));
                    child_3.setVisibility(View.VISIBLE);
                }
                View line2 = popupWindow.findViewById(R.id.pop_child_line2);
                if (line2 != null) {
                    line2.setVisibility(View.VISIBLE);
                }
                child_3.setOnClickListener(onClickListener);
            }
        }

        child_1.setOnClickListener(onClickListener);

        child_2.setOnClickListener(onClickListener);

    }

    protected void bindMeasureDropDownListAndsyncUI() {
        switchMeasureUIWithTypeCode(true);
    }

    /**
     * Sets the drop-down text and icon for the current type, using the same icon index order as
     * the measure menu. An unknown type, such as -1, leaves the drop-down as it is.
     */
    private void switchMeasureUIWithTypeCode(boolean isUpdate) {
        int[] ids = getMeasureIconWithDropDown();
        Logger.e("switchMeasureUIWithTypeCode:" + measureType + " syncUI:" + isUpdate);
        switch (measureType) {
            case UnitHelper.CMD_DMM_TYPE_CAPAC:
                bindMeasureDropDownList(getString(R.string.measureType_CAPA), ids[7]);
                break;
            case UnitHelper.CMD_DMM_TYPE_RESI:
                bindMeasureDropDownList(getString(R.string.measureType_DC_RESI_M), ids[4]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DIODE:
                bindMeasureDropDownList(getString(R.string.measureType_DC_DIODE_M), ids[5]);
                break;
            case UnitHelper.CMD_DMM_TYPE_ONFF:
                bindMeasureDropDownList(getString(R.string.measureType_DC_ONOFF_M), ids[6]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DC_V:
                bindMeasureDropDownList(getString(R.string.measureType_DC_V_G), ids[2]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DC_V_M:
                bindMeasureDropDownList(getString(R.string.measureType_DC_V_M_G), ids[2]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DC_C:
                bindMeasureDropDownList(getString(R.string.measureType_DC_C_G), ids[3]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DC_C_M:
                bindMeasureDropDownList(getString(R.string.measureType_DC_C_M_G), ids[3]);
                break;
            case UnitHelper.CMD_DMM_TYPE_DC_C_UM:
                bindMeasureDropDownList(getString(R.string.measureType_DC_C_uM_G), ids[3]);
                break;

            case UnitHelper.CMD_DMM_TYPE_AC_V:
                bindMeasureDropDownList(getString(R.string.measureType_AC_V_G), ids[0]);
                break;
            case UnitHelper.CMD_DMM_TYPE_AC_V_M:
                bindMeasureDropDownList(getString(R.string.measureType_AC_V_M_G), ids[0]);
                break;
            case UnitHelper.CMD_DMM_TYPE_AC_C:
                bindMeasureDropDownList(getString(R.string.measureType_AC_C_G), ids[1]);
                break;
            case UnitHelper.CMD_DMM_TYPE_AC_C_M:
                bindMeasureDropDownList(getString(R.string.measureType_AC_C_M_G), ids[1]);
                break;
            case UnitHelper.CMD_DMM_TYPE_AC_C_UM:
                bindMeasureDropDownList(getString(R.string.measureType_AC_C_uM_G), ids[1]);
                break;
        }
        if (isUpdate)
            syncPlayStatus();
    }

    public boolean isAppBack() {
        return false;
    }

    /**
     * Sends a fixed type code; the flags are ignored because temp is not -1.
     */
    protected void sendMsgWithMeasureType(byte temp) {
        sendMsgWithSwitchMeasureType(temp, false, false, false, false);
    }

    protected byte sendMsgWithSwitchMeasureType(boolean isDc, boolean isV, boolean isM) {
        return sendMsgWithSwitchMeasureType((byte) -1, isDc, isV, isM, false);
    }

    protected byte sendMsgWithSwitchMeasureType(boolean isDc, boolean isV, boolean isM, boolean isUM) {
        return sendMsgWithSwitchMeasureType((byte) -1, isDc, isV, isM, isUM);
    }

    /**
     * Works out the type code, sends it, and returns it so the caller can store it in measureType.
     */
    protected byte sendMsgWithSwitchMeasureType(byte temp, boolean isDc, boolean isV, boolean isM, boolean isUM) {
        byte v = getMeasureType(temp, isDc, isV, isM, isUM);
        sendMsgWithSwitchMeasureType(v);
        return v;
    }

    /**
     * Restarts wave capture before the type request, so the frames that follow the device's
     * acknowledgement are drawn.
     */
    protected void sendMsgWithSwitchMeasureType(byte temp) {
        beginGetWave();
        Loger.i("click temp" + temp);
        DeviceOrderCenter.getInstance().setDmmReq(temp);
    }

    /**
     * With temp -1 the code comes from the flags; milli is checked before micro. For instance, DC
     * with current and micro set gives CMD_DMM_TYPE_DC_C_UM. Every call marks the change as coming
     * from the app, so OnResult does not replace it with the device type until the device
     * acknowledges it.
     */
    protected byte getMeasureType(byte temp, boolean isDc, boolean isV, boolean isM, boolean isUM) {
        Loger.i("click tgetMeasureType emp " + temp);

        // -1 表示按直流/交流、电压/电流与量程选择类型
        byte type = temp;
        if (temp == -1) {
            if (isDc) {
                if (isM) {
                    if (!isV) {
                        type = UnitHelper.CMD_DMM_TYPE_DC_C_M;
                    } else {
                        type = UnitHelper.CMD_DMM_TYPE_DC_V_M;
                    }
                } else if (isUM) {
                    type = UnitHelper.CMD_DMM_TYPE_DC_C_UM;
                } else
                    type = isV ? UnitHelper.CMD_DMM_TYPE_DC_V : UnitHelper.CMD_DMM_TYPE_DC_C;
            } else {
                if (isM) {
                    if (isV) {
                        type = UnitHelper.CMD_DMM_TYPE_AC_V_M;
                    } else {
                        type = UnitHelper.CMD_DMM_TYPE_AC_C_M;
                    }
                } else if (isUM) {
                    type = UnitHelper.CMD_DMM_TYPE_AC_C_UM;
                } else
                    type = isV ? UnitHelper.CMD_DMM_TYPE_AC_V : UnitHelper.CMD_DMM_TYPE_AC_C;
            }
        }

        synchronized (lockTypeChanged) {
            measureTypeChangedStatus = TypeChangedStatus_App;
        }
        Loger.i("click tgetMeasureType temp " + type);
        return type;
    }


    /**
     * The subclass's array holds the label TextView at index 0 and the icon ImageView at index 1;
     * the icon is made visible on first use.
     */
    private void bindMeasureDropDownList(String text, int id) {
        View[] views = getMeasureDropDownListChildRid();
        ((TextView) views[0]).setText(text);
        ((ImageView) views[1]).setImageResource(id);
        if (views[1].getVisibility() != View.VISIBLE)
            views[1].setVisibility(View.VISIBLE);
    }


    @Override
    public byte getMeasureType() {
        return measureType;
    }

    /**
     * Resistance, diode, continuity and capacitance have no waveform; syncPlayStatus switches
     * these to the numeric display.
     */
    @Override
    public boolean isShowWaveView() {
        return measureType != UnitHelper.CMD_DMM_TYPE_DIODE && measureType != UnitHelper.CMD_DMM_TYPE_RESI && measureType != UnitHelper.CMD_DMM_TYPE_ONFF && measureType != UnitHelper.CMD_DMM_TYPE_CAPAC;
    }


    /**
     * Returns the fragment icon with the same index order as the measure menu, or -1 for a type
     * not listed, such as the initial -1.
     */
    public int getMeasureIconFrag() {

        int[] ids = getMeasureIconWithFrag();
        Logger.e("getMeasureIconFrag: length" + ids.length + " measureType:" + measureType);
        for (int value : ids) {
            Logger.e("getMeasureIconFrag: kkkk" + value);
        }
        switch (measureType) {
            case UnitHelper.CMD_DMM_TYPE_DC_V: //直流电压
            case UnitHelper.CMD_DMM_TYPE_DC_V_M: //直流电压_毫伏
                return ids[2];
            case UnitHelper.CMD_DMM_TYPE_DC_C: //直流电流
            case UnitHelper.CMD_DMM_TYPE_DC_C_M: //直流电流_毫安
            case UnitHelper.CMD_DMM_TYPE_DC_C_UM: //直流电流_微安
                return ids[3];
            case UnitHelper.CMD_DMM_TYPE_AC_V: //交流电压
            case UnitHelper.CMD_DMM_TYPE_AC_V_M: //交流电压_毫伏
                return ids[0];
            case UnitHelper.CMD_DMM_TYPE_AC_C: //交流电流
            case UnitHelper.CMD_DMM_TYPE_AC_C_M: //交流电流_毫安
            case UnitHelper.CMD_DMM_TYPE_AC_C_UM: //交流电流_微安
                return ids[1];
            case UnitHelper.CMD_DMM_TYPE_RESI: //电阻
                return ids[4];
            case UnitHelper.CMD_DMM_TYPE_DIODE: //二极管
                return ids[5];
            case UnitHelper.CMD_DMM_TYPE_ONFF: //蜂鸣器
                return ids[6];
            case UnitHelper.CMD_DMM_TYPE_CAPAC: //电容
                return ids[7];

        }
        return -1;
    }

    DeviceNetWorkHelper deviceNetWorkHelper;

    /**
     * Location permission is needed to reach the device Wi‑Fi. Request code 1 comes back to
     * onRequestPermissionsResult, which opens the connect flow once it is granted; otherwise the
     * app settings page is opened.
     */
    private void showConnectDeviceWithPermission() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showConnectDeviceDialog();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ToastHelper.shortToast(this, getString(R.string.no_wifi_permiss));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                //用户选择**不再提示**后执行
                ToastHelper.shortToast(this, getString(R.string.no_wifi_permiss));
                //引导用户到设置中去进行设置
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }

    }

    /**
     * The callback is replaced only when a new one is given, so passing null keeps the callback
     * already set.
     */
    private void connDeviceNetWork(DeviceNetWorkHelper.ICallback callback, boolean isTestSameNetWorkConn) {
        if (callback != null)
            deviceNetWorkHelper.setICallback(callback);
        deviceNetWorkHelper.connect(this, Consts.DEVICE_AP_SSID, Consts.DEVICE_AP_PWD, DeviceNetWorkHelper.WifiCipherType.WIFICIPHER_WPA, isTestSameNetWorkConn);
    }

    /**
     * Below API 29 the user joins the device network in the system Wi‑Fi settings, and the network
     * receiver starts the link when it connects. From 29 on, the helper joins the network itself
     * and the callback reacts to each state it reports.
     */
    private void showConnectDeviceDialog() {
        setDeviceStatus(CONN_STATUS_CONNING);
        switch2DeviceWifi = true;
        if (Build.VERSION.SDK_INT < 29) {
            ToastHelper.shortToast(this, String.format(getString(R.string.please_connect_wifi), Consts.DEVICE_AP_SSID, Consts.DEVICE_AP_PWD), Toast.LENGTH_LONG);
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else {
            if (deviceNetWorkHelper == null) {
                deviceNetWorkHelper = new DeviceNetWorkHelper();
            }
            deviceNetWorkHelper.setICallback((msg, status) -> {
                Loger.i("msg:" + msg + " status:" + status);
                switch (status) {
                    case DeviceNetWorkHelper.STATUS_UNAVAILABLE:
                        if (!isConnDevice)
                            runOnUiThread(() -> setDeviceStatus(CONN_STATUS_UNCONN));
                        break;
                    case DeviceNetWorkHelper.STATUS_CONNECTED:
                        switch2DeviceWifi = false;
                        //连接成功
                        isConnectDeviceWifi = true;
                        runOnUiThread(() -> {
                            Loger.i("msg:" + msg + " status222:" + status);
                            connDeviceAndInit();
                            setDeviceStatus(CONN_STATUS_CONN);
                        });
                        break;
                    case DeviceNetWorkHelper.STATUS_LOST:
                        disconnectNetwork();
                        break;
                    case DeviceNetWorkHelper.STATUS_WIFI_OFF:
                        getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                ToastHelper.shortToast(ActivityMainBase.this, getString(R.string.connect_fail_no_wifi));
                            }
                        }, 1000);
                        break;
                }
            });
            deviceNetWorkHelper.connect(this, Consts.DEVICE_AP_SSID, Consts.DEVICE_AP_PWD, DeviceNetWorkHelper.WifiCipherType.WIFICIPHER_WPA, false);
        }
    }

    /**
     * P03 devices always go through USB and get 800 ms; others start the command link after 60 ms.
     */
    private void connDeviceAndInit() {
        Loger.i("NetWorkReceiver connDeviceAndInit ");
        getRootView().postDelayed(() -> {
            Loger.i("NetWorkReceiver connDeviceAndInit isConnNetWork:");
            if (AppHelper.isSmartSafeP03(getRootView().getContext())) {
                connDeviceWithUSB();
            } else {
                connDeviceAndInitOper(false);
            }
        }, AppHelper.isSmartSafeP03(getRootView().getContext()) ? 800 : 60);

    }

    /**
     * Empty hook. reSendCmd calls it on the P03 style when the IP command has gone unanswered
     * through all of its sends.
     */
    public void reSetPower() {
    }

    /**
     * Called when a reply arrives. Removing the entry is what stops the resend loop for that tag
     * at its next pass.
     */
    public void reSetSendCmd(String cmdTag) {
        Loger.i("reSendCmd .... 清除   tag:" + cmdTag + " length:" + reMap.size());
        synchronized (reSendLock) {
            if (reMap.containsKey(cmdTag)) {
                reMap.remove(cmdTag);
                Loger.i("reSendCmd .... 清除后   tag:" + cmdTag + " length:" + reMap.size());
            }
        }
    }

    private KV<Integer, IAction> getReSendInfo(String cmdTag) {
        synchronized (reSendLock) {
            return reMap.get(cmdTag);
        }
    }

    /**
     * Sends a command at once and repeats it from a worker thread every 200 ms or more until its
     * reply removes the entry, for at most six sends in all. Sending the same tag again replaces
     * the entry and restarts the count.
     */
    public void reSendCmd(IAction action, final String cmdTag) {
        try {
            // Numeric tags only: a tag lower than the last accepted one is dropped within 1000 ms
            // of it. For instance, after tag 12, a tag 11 at 300 ms is ignored, while one at 1200
            // ms is accepted.
            if (currentTag != 0 && lastCmdTime != 0 && Integer.parseInt(cmdTag) < currentTag &&
                    System.currentTimeMillis() - lastCmdTime < 1000) {
                Loger.i("reSendCmd .... 首发   currentTag:" + currentTag + " last tag:" + cmdTag + " timeSpan:" + (System.currentTimeMillis() - lastCmdTime));
                return;
            }
            currentTag = Integer.parseInt(cmdTag);
            lastCmdTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
        if (action != null) {
            synchronized (reSendLock) {
                if (reMap.containsKey(cmdTag))
                    reMap.remove(cmdTag);
                if (!reMap.containsKey(cmdTag)) {
                    KV kv = new KV(1, action);
                    reMap.put(cmdTag, kv);
                    kv.t = System.currentTimeMillis();
                    action.onResult(null);
                    Loger.i("reSendCmd .... 首发   tag:" + cmdTag);
                }
            }
        }
        // The loop ends early once the entry is gone. After the sixth send it removes the entry
        // itself, and on the P03 style an unanswered IP command calls reSetPower.
        mThreadPool.execute(() -> {
            KV<Integer, IAction> item;
            do {
                try {
                    Thread.sleep(200);
                    Loger.i("reSendCmd .... sleep  " + cmdTag);
                } catch (InterruptedException e) {
                    Loger.i("reSendCmd .... sleep  err" + cmdTag);
                    e.printStackTrace();
                }
                item = getReSendInfo(cmdTag);
                if (item != null && (item != null && item.k < 6) && item.v != null) {
                    long span = System.currentTimeMillis() - item.t;
                    if (span >= 200) {
                        item.k = item.k + 1;
                        item.t = System.currentTimeMillis();
                        item.v.onResult(null);
                        Loger.i("reSendCmd .... 重发 " + item.k + " tag:" + cmdTag + " span:" + (System.currentTimeMillis() - time));
                        time = System.currentTimeMillis();
                    } else {
                        Loger.i("reSendCmd .... sleep  时间没到" + cmdTag);
                    }
                }
                if (item == null) {
                    Loger.i("reSendCmd .... item==null  " + cmdTag);
                    return;
                }
            } while (!(item != null && item.k >= 6) || item.v == null);
            if (AppHelper.isSmartSafeP03(this) && cmdTag.equals(RESET_CMD_SETIP)) {
                reSetPower();
            }
            synchronized (reSendLock) {
                reMap.remove(cmdTag);
            }
            Loger.i("reSendCmd ....   " + item.k + " 超过次数据或是action==null tag:" + cmdTag);
        });
    }

    /**
     * Time of the last resend, read only for the log line in the resend loop.
     */
    long time;

    /**
     * Opens the command link over USB when the helper holds one, otherwise over the network. A USB
     * callback whose link has already dropped returns without connecting. It then sends the IP
     * command and starts a fresh heartbeat loop.
     */
    private void connDeviceAndInitOper(boolean isConnUsb) {
        Loger.i("ip>>>>>> connDeviceAndInitOper:" + AppHelper.getApp(this).getUsbHelper().isConn() + " fromUSB:" + isConnUsb);
        isConnUSB = AppHelper.getApp(this).getUsbHelper().isConn();
        if (isConnUsb && !isConnUSB)
            return;
        DeviceOrderCenter.getInstance().conn(this, isConnUSB ? CommManager.COMM_TYPE_USB : CommManager.COMM_TYPE_NET, this);
        if (!AppHelper.isSmartSafeP03(this))
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.shortToast(ActivityMainBase.this, getString(isConnUSB ? R.string.conn_device_type_usb : R.string.conn_device_type_wifi));
                }
            }, 1000);


        // Over Wi‑Fi the last part of the phone's address is sent, for instance 23 for an address
        // ending in .23; over USB it is 0.
        byte ipEnd = 0;
        if (!isConnUSB) {
            String ip = DeviceNetWorkHelper.getLocalIpAddress(this);
            String ipEndStr = ip.substring(ip.lastIndexOf(".") + 1);
            Loger.i("ip>>>>>> begin:" + ip + " ipend:" + ip.substring(ip.lastIndexOf(".") + 1));
            ipEnd = (byte) Integer.parseInt(ipEndStr);
        }
        ByteHelper.IPEnd = ipEnd;
        IAction actionIP = action -> DeviceOrderCenter.getInstance().setIP(ByteHelper.IPEnd, Consts.PORT);

        reSendCmd(actionIP, RESET_CMD_SETIP);

        // lastHeartBeat is reset so the new loop measures from its own first check, not from an
        // older link.
        checkHeartRun = true;
        lastHeartBeat = 0;
        mThreadPool.execute(() -> {
            while (checkHeartRun) {
                if (!checkHeartBeat()) {
                    checkHeartRun = false;
                    isPlay = false;
                    syncRecordBtnStatus();
                }
                try {
                    Thread.sleep(1600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the link and updates the status and the record button on the UI thread, since the
     * heartbeat thread calls it.
     */
    private void unConnectDevice() {
        isConnectDeviceWifi = false;
        dissConn();
        getRootView().post(() -> {
            setDeviceStatus(CONN_STATUS_UNCONN);
            isPlay = false;
            syncRecordBtnStatus();
        });
    }

    //心跳检测
    private boolean checkHeartBeat() {
        // Returns false and drops the link when more than TIMEOUT ms passed since the last reply.
        // With checks every 1600 ms and no reply after time t, the checks at t+1600 and t+3200
        // pass and the one at t+4800 fails.
        synchronized (lockHeartBeat) {
            currentHeartBeat = System.currentTimeMillis();
            if (lastHeartBeat == 0) {
                lastHeartBeat = currentHeartBeat;
            }
            long span = currentHeartBeat - lastHeartBeat;
            if (span > TIMEOUT) {
                unConnectDevice();
                return false;
            } else {
                Loger.i("checkHeartBeat>>>>>>>lastHeartBeat" + lastHeartBeat + " currentHeartBeat:" + currentHeartBeat + " span:" + (currentHeartBeat - lastHeartBeat));
            }
            return true;
        }
    }

    /**
     * Adds show or hide only when the visibility differs. commitAllowingStateLoss lets this run
     * after the state has been saved without throwing.
     */
    private void switchFragmentDisplay(FragmentManager fm, FragmentBase frag, boolean isShow) {
        Loger.i("switchFragmentDisplay :" + frag.getClass().getSimpleName() + " isShow:" + isShow);
        FragmentTransaction ft = fm.beginTransaction();
        if (isShow) {
            if (!frag.isVisible())
                ft.show(frag);
        } else {
            if (frag.isVisible())
                ft.hide(frag);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * Stops feeding wave frames into WaveDataCenter; the link itself stays open.
     */
    @Override
    public void stopReadData() {
        synchronized (lockStartFlag) {
            isPlay = false;
        }
    }

    @Override
    public void dissConn() {
        DeviceOrderCenter.getInstance().disConn();
    }

    @Override
    public List<Float> getDeviceData() {
        return WaveDataCenter.getInstance().getData();
    }

    private boolean isReqNetWorkFirmWare = false;

    /**
     * Handles every device frame on the callback thread and moves UI work to the UI thread. The
     * second byte selects wave data (-85), handshake and heartbeat replies (-95), or device info,
     * firmware and key replies (-128). Frames with no payload are ignored.
     */
    @Override
    public void OnResult(byte cmd1, byte cmd2, byte[] code) {
        i(" 收到的数据 cmd " + ByteHelper.format(cmd1) + " h:" + ByteHelper.format(cmd2) + " data:" + code.length + " measureType:" + measureType);
        if (code.length > 0) {
            byte code0 = code[0];
            switch (cmd2) {
                case -85:// 波形数据回来
                    if (cmd1 == 0) {
                        i("收到的数据 cmd 收到波形数据：" + measureType + " data[0]:" + code[0] + "---->" + measureTypeChangedStatus + " WaveDataCenter.getInstance().isFromFile():" + WaveDataCenter.getInstance().isFromFile() + " isPlay:" + isPlay);
                        synchronized (lockTypeChanged) {
                            // On the first frame the device type is adopted and play starts. After
                            // a device acknowledgement a differing type is followed, while during
                            // a pending app change (App) the frame's type is ignored until the
                            // device acknowledges it.
                            switch (measureTypeChangedStatus) {
                                case TypeChangedStatus_None: {
                                    if (measureType != code[0]) {
                                        measureType = code[0];
                                        runOnUiThread(() -> bindMeasureDropDownListAndsyncUI());
                                    }
                                    runOnUiThread(() -> {
                                        isPlay = true;
                                        syncPlayStatus();
                                        WaveDataCenter.getInstance().setMeasureType(measureType);
                                    });
                                    measureTypeChangedStatus = TypeChangedStatus_Device_DataChanged;
                                }
                                break;
                                case TypeChangedStatus_Device_Rev:
                                case TypeChangedStatus_Device_DataChanged: {
                                    if (measureType != code[0]) {
                                        measureType = code[0];
                                        i(" measureType 类型修改 当前measureType:" + measureType + " 目标：" + code[0] + " measureTypeChangedStatus:" + measureTypeChangedStatus);
                                        runOnUiThread(() -> bindMeasureDropDownListAndsyncUI());
                                    }
                                    if (WaveDataCenter.getInstance().getMeasureType() != measureType) {
                                        runOnUiThread(() -> {
                                            WaveDataCenter.getInstance().setMeasureType(measureType);
                                        });
                                    }
                                    measureTypeChangedStatus = TypeChangedStatus_Device_DataChanged;
                                }
                                break;
                                default: {
                                    i(" measureTypeChangedStatus状态不对");
                                }
                            }
                        }
                        i("收到的数据 cmd 收到波形数据：" + measureType + " data[0]:" + code[0] + "---->" + measureTypeChangedStatus + " WaveDataCenter.getInstance().isFromFile():" + WaveDataCenter.getInstance().isFromFile() + " isPlay 2:" + (isPlay && !WaveDataCenter.getInstance().isFromFile()));

                        // Any wave frame proves the link, so a screen still marked unconnected is
                        // set to connected.
                        if (!isConnDevice) {
                            runOnUiThread(() -> {
                                setDeviceStatus(CONN_STATUS_CONN);
                            });
                        }
                        if (isPlay && !WaveDataCenter.getInstance().isFromFile()) {
                            WaveDataCenter.getInstance().fill(code);
                        }
                    }
                    break;
                case -95:
                    switch (cmd1) {
                        // Heartbeat replies only move lastHeartBeat forward; the heartbeat loop
                        // does the timeout check.
                        case CMD.CMD_HEART_BEAT:
                            i("收到心跳数据：");
                            synchronized (lockHeartBeat) {
                                lastHeartBeat = System.currentTimeMillis();
                            }
                            break;
                        // The wave request was answered, so its resend stops and the heartbeat
                        // starts again with a fresh time.
                        case CMD.CMD_GET_WAVE:
                            reSetSendCmd(RESET_CMD_GETWAVE);
                            beginSetHeartBeat();
                            i("收到获取波形数据回调");
                            break;
                        case CMD.CMD_INIT:
                            beginSetHeartBeat();
                            i("收到INIT数据回调" + code.length);
                            reSetSendCmd(RESET_CMD_INIT);

                            if (code.length > 1) {
                                i("收到INIT数据回调 0:" + code[0] + " 1:" + code[1]);
                                // Payload 1,0 shows the connecting dialog and returns without
                                // requesting wave data. Payload 1,1 closes the dialog and goes on,
                                // as do shorter payloads.
                                if (code[0] == 1 && code[1] == 0) {
                                    runOnUiThread(() -> showDialogInit());
                                    return;
                                } else if (code[0] == 1 && code[1] == 1) {
                                    i("收到INIT数据回调 0:" + code[0] + " 1:" + code[1] + " 12:" + (dialogInit == null));
                                    runOnUiThread(() -> {
                                        i("收到INIT数据回调 0:" + code[0] + " 1:" + code[1] + " 122:" + (dialogInit == null));
                                        if (dialogInit != null)
                                            dialogInit.dismiss();
                                    });
                                }
                            }
                            IAction action = action1 -> DeviceOrderCenter.getInstance().getWaveData();
                            reSendCmd(action, RESET_CMD_GETWAVE);
                            break;
                        // The device accepted a type change. Play restarts, the current value is
                        // cleared, and wave data is requested once without resending.
                        case CMD.CMD_DMM_REQ:
                            synchronized (lockTypeChanged) {
                                measureTypeChangedStatus = TypeChangedStatus_Device_Rev;
                            }
                            synchronized (lockStartFlag) {
                                isPlay = true;
                            }
                            runOnUiThread(() -> {
                                syncPlayStatus();
                                WaveDataCenter.getInstance().resetCurrentV();
                            });
                            DeviceOrderCenter.getInstance().getWaveData();
                            i("收到测量type变化回调并开始获取波形数据->start" + measureType);
                            break;
                    }
                    break;
                case -128:
                    byte B_cmd = (byte) (cmd1 & 0xFF);
                    Loger.i("beginUpdateFirmWave .... cmd:cmdLow" + ByteHelper.format(B_cmd) + " code:" + ByteHelper.format((byte) (code0 & 0xFF)) + " cmdHigh:" + ByteHelper.format((byte) (cmd2 & 0xFF)));
                    switch (cmd1) {
                        // The IP reply clears the IP resend, warns when its status byte is 0, and
                        // unpacks the model, serial and firmware fields. A reply shorter than 1 +
                        // 49 + 17 + 3 = 70 bytes stops here without starting the init command.
                        case CMD.CMD_IP:
                            reSetSendCmd(RESET_CMD_SETIP);
                            if (code0 == 0) {
                                runOnUiThread(() -> ToastHelper.shortToast(this, getString(R.string.ip_exchange_failed)));
                            }
                            byte[] model = new byte[B_DEVICE_MODEL_LENGTH];
                            byte[] sn = new byte[B_DEVICE_MODEL_SN];
                            byte[] firmware = new byte[B_DEVICE_MODEL_VERSION];
                            if (code.length < 1 + model.length + sn.length + firmware.length) {
                                Loger.i("beginUpdateFirmWave device info length:" + code.length);
                                break;
                            }
                            System.arraycopy(code, 1, model, 0, model.length);
                            System.arraycopy(code, 1 + model.length, sn, 0, sn.length);
                            System.arraycopy(code, 67, firmware, 0, firmware.length);

                            deviceModel = new String(model).trim();
                            deviceSN = new String(sn).trim();
                            // The three version bytes are stored last part first. For instance,
                            // bytes 5, 2, 1 give 1.2.5.
                            deviceFirmwaveV = (firmware[2] & 0xFF) + "." + (firmware[1] & 0xFF) + "." + (firmware[0] & 0xFF);

                            Loger.i("beginUpdateFirmWave deviceModel:" + deviceModel + " deviceSN:" + deviceSN + " deviceFirmwaveV:" + deviceFirmwaveV);
                            if (code.length > 70) {
                                deviceHardwaveV = code[70];
                                Loger.i("beginUpdateFirmWave deviceModel:" + deviceModel + " deviceSN:" + deviceSN + " deviceFirmwaveV:" + deviceFirmwaveV + " deviceHardwaveV:" + deviceHardwaveV);

                            }

                            runOnUiThread(() -> {
                                setDeviceStatus(CONN_STATUS_CONN);
                                bindFirmWaveVersion();
                            });

                            // Init carries the current type, or DC voltage while none is known,
                            // and is resent until its reply arrives.
                            IAction actionInit = action -> DeviceOrderCenter.getInstance().init(measureType == -1 ? UnitHelper.CMD_DMM_TYPE_DC_V : measureType);

                            reSendCmd(actionInit, RESET_CMD_INIT);

                            // The firmware check runs for the first IP reply of this screen only,
                            // not for later reconnects.
                            if (!isReqNetWorkFirmWare) {
                                isReqNetWorkFirmWare = true;
                                checkFirmWaveUpdate();
                            }
                            break;
                        // Status 1 means the device accepted the update start: the firmware screen
                        // opens and package 1 is sent. Statuses 2 and 3 only show a toast, and
                        // other values are ignored.
                        case CMD.CMD_FIRMWARE_UPDATE_INIT:
                            switch (code0) {
                                case 1:
                                    isOpenFirmwareUpdate = true;
                                    Loger.i("beginUpdateFirmWave isOpenFirmwareUpdate:");
                                    startActivityForResult(new Intent(this, getFirmwaveAty()), REQ_FIRM_CODE);
                                    sendPackage1FirmWavePackage();
                                    break;
                                case 2:
                                    runOnUiThread(() -> ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_low_version)));
                                    break;
                                case 3:
                                    runOnUiThread(() -> ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_no_enough_space)));
                                    break;
                            }
                            break;
                        // The second payload byte holds the result and the first holds the package
                        // number. Result 1 acknowledges package n, and the handler sends n + 1;
                        // the acknowledgement of package 1 also stops its resends.
                        case CMD.CMD_FIRMWARE_UPDATE: {
                            if (code.length < 2) {
                                break;
                            }
                            byte _cmd = code[1];
                            Loger.i("beginUpdateFirmWave .... cmd:cmdLow" + ByteHelper.format(B_cmd) + " code:" + ByteHelper.format((byte) (code0 & 0xFF)) + " codeF:" + _cmd);
                            switch (_cmd) {
                                case 1:
                                    if (code0 == 1) {
                                        package1SendCounter = -1;
                                    }
                                    sendFirmWavePackage((byte) (code0 + 1));
                                    break;
                                case 2:
                                    runOnUiThread(() -> ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_trans_success)));
                                    break;
                                case 3:
                                    runOnUiThread(() -> {
                                        ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_check_data_fail));
                                        sendFirmwaveUpdatePro2Aty(-1);
                                    });
                                    break;
                                case 4:
                                    runOnUiThread(() -> {
                                        ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_send_fail));
                                        sendFirmwaveUpdatePro2Aty(-1);
                                    });
                                    break;
                                case 5:
                                    runOnUiThread(() -> {
                                        ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_send_data_timeout));
                                        sendFirmwaveUpdatePro2Aty(-1);
                                    });
                                    break;
                            }
                        }
                        break;
                        // Any other command under -128 goes to keyBoardCmd with the first payload
                        // byte.
                        default:
                            keyBoardCmd(cmd1, code[0]);
                    }
                    break;
            }
        }
    }

    /**
     * Send count of package 1. Positive values from 1 to 3 allow a resend, and -1 blocks it once
     * the device has acknowledged the package.
     */
    int package1SendCounter = 0;

    /**
     * Each update start sends package 1 and checks again after 1500 ms. The check resends only
     * while the counter is between 1 and 3, so an acknowledgement in the meantime cancels it.
     */
    private void sendPackage1FirmWavePackage() {
        package1SendCounter += 1;
        sendFirmWavePackage((byte) 1);
        getRootView().postDelayed(() -> {
            Loger.i("beginUpdateFirmWave .... 重发第1包数据 package1SendCounter" + package1SendCounter);
            if (package1SendCounter > 0 && package1SendCounter < 4) {
                sendFirmWavePackage((byte) 1);
                Loger.i("beginUpdateFirmWave .... 重发第1包数据");
            }
        }, 1500);
    }

    /**
     * Package n is read from byte offset (n - 1) times the package length, for instance 2 package
     * lengths for package 3. A read that returns nothing sends nothing, so the chain of
     * acknowledgements stops after the last package.
     */
    private byte[] sendFirmWavePackage(byte firmwarePackageIndex) {
        try {

            int offset = (firmwarePackageIndex - 1) * CMD.FIRMWARE_UPLOAD_PACKAGE_LENGTH;

            byte[] sum;
            if (isZipEncrypted)
                sum = FileHelper.readFile(new File(FileHelper.getSD() + "soft/firmw/firmware.xx"), offset, CMD.FIRMWARE_UPLOAD_PACKAGE_LENGTH);
            else
                sum = FileHelper.readZipFile(new File(path[firmWaveIC]), Consts.FIRMWARE_NAME_BIN, offset, CMD.FIRMWARE_UPLOAD_PACKAGE_LENGTH);
            if (sum == null || sum.length == 0)
                return null;
            Loger.i("beginUpdateFirmWave .... sendFirmWavePackage sum:" + sum.length + " firmwarePackageIndex:" + firmwarePackageIndex + " offset:" + offset);
            DeviceOrderCenter.getInstance().setFirmwareUpdateData(sum, firmwarePackageIndex);

            runOnUiThread(() -> {
                // Progress as a whole percentage of all packages, for instance package 3 of 12
                // gives 25.
                int pre = (int) ((firmwarePackageIndex / (sendTimes * 1.0f)) * 100);
                Loger.i("beginUpdateFirmWave .... per sum:" + pre + " firmwarePackageIndex:" + firmwarePackageIndex + " offset:" + offset);
                sendFirmwaveUpdatePro2Aty(pre);
            });

            return sum;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //固件升级
    public String deviceModel = "--";
    public String deviceSN = "--";
    public String deviceFirmwaveV = "--";

    private void beginUpdateFirmWave() {
        beginUpdateFirmWave(false);
    }

    /**
     * Reads the package settings on a new thread. It goes on only when the package name equals the
     * device model, then sends the update start at once when the update is forced, or else after
     * the user confirms in a dialog.
     */
    private void beginUpdateFirmWave(boolean isOpenGuideCall) {
        Loger.i("beginUpdateFirmWave zipPath:" + path[firmWaveIC]);
        File file = new File(path[firmWaveIC]);
        try {
            if (file.exists()) {

                new Thread(() -> {
                    try {

                        String json = getZipSetting(file);
                        JSONObject jsonObject =
                                new JSONObject(json);
                        String fileNameOfDevice = jsonObject.getString("name");

                        Loger.i("beginUpdateFirmWave file name:" + fileNameOfDevice);
                        Loger.i("beginUpdateFirmWave deviceModel:" + deviceModel + " name:" + fileNameOfDevice + " name:" + deviceModel.equals(fileNameOfDevice));
                        if (deviceModel.equals(fileNameOfDevice)) {
                            firmWaveVersion = jsonObject.getString("version").toUpperCase();
                            hardwaveVersionS = (byte) (jsonObject.has("hardwave") ? jsonObject.getInt("hardwave") : 0);
                            if (isOpenGuideCall) {
                                isForceUpdate = true;
                            } else
                                isForceUpdate = jsonObject.has("isForce") ? jsonObject.getBoolean("isForce") : false;
                            int fileLength = jsonObject.getInt("size");
                            int sum = jsonObject.getInt("checkSum");


                            // The version text loses its V and is split into three parts, sent
                            // last part first. For instance, V1.2.3 gives versionBig 3, versionMid
                            // 2 and versionLast 1; fewer than three parts throws and ends the
                            // update.
                            String[] versions = firmWaveVersion.replace("V", "").trim().split("\\.");

                            Loger.i("beginUpdateFirmWave sum:" + Integer.toHexString(sum));
                            Loger.i("beginUpdateFirmWave fileLength:" + fileLength);
                            Loger.i("beginUpdateFirmWave firmWaveVersion:" + firmWaveVersion);
                            Loger.i("beginUpdateFirmWave hardwaveVersionS:" + hardwaveVersionS);
                            Loger.i("beginUpdateFirmWave versions[0]:" + versions[0]);
                            Loger.i("beginUpdateFirmWave versions[1]:" + versions[1]);
                            byte versionBig = Byte.parseByte(versions[2]);
                            byte versionMid = Byte.parseByte(versions[1]);
                            byte versionLast = Byte.parseByte(versions[0]);
                            Loger.i("beginUpdateFirmWave versionBig:" + versionBig + " versionMid:" + versionMid + " versionLast:" + versionLast);

                            // The package count is the file length divided by the package length,
                            // rounded up, and at least 1. For instance, two and a half package
                            // lengths give 2 + 1 = 3.
                            sendTimes = (byte) (fileLength / CMD.FIRMWARE_UPLOAD_PACKAGE_LENGTH + ((fileLength % CMD.FIRMWARE_UPLOAD_PACKAGE_LENGTH) != 0 ? 1 : 0));
                            sendTimes = sendTimes > 0 ? sendTimes : 1;

                            if (isForceUpdate) {
                                runOnUiThread(() -> ToastHelper.shortToast(this, getString(R.string.firwwave_upgrading)));
                                DeviceOrderCenter.getInstance().setFirmwareUpdateBegin(fileLength, sum, sendTimes, versionBig, versionMid, versionLast, hardwaveVersionS);
                            } else {
                                runOnUiThread(() -> {
                                    String title = getString(R.string.firwwave_upgrade);
                                    // The dialog text adds the package version, plus its
                                    // description only when the device language is Chinese.
                                    String msg = getString(R.string.firwwave_upgrade_battery_is_full) + (firmInfo == null || firmInfo[firmWaveIC] == null ? "" : firmInfo[firmWaveIC].version) + (Locale.getDefault().getLanguage().toUpperCase().equals("ZH") ? (firmInfo == null || firmInfo[firmWaveIC] == null ? "" : ("\r\n" + firmInfo[firmWaveIC].des)) : "");
                                    DialogHelper.showDialog(ActivityMainBase.this, title, msg, getString(R.string.upgrade), getString(R.string.cancel), dialog -> {
                                        Loger.i("beginUpdateFirmWave sendTimes:" + sendTimes + " size:" + fileLength + " fileCheckSum:" + sum
                                                + " versionBig:" + versionBig + " versionMid:" + versionMid + " versionLast:" + versionLast + " hardwaveVersionS:" + hardwaveVersionS);
                                        DeviceOrderCenter.getInstance().setFirmwareUpdateBegin(fileLength, sum, sendTimes, versionBig, versionMid, versionLast, hardwaveVersionS);
                                        dialog.dismiss();
                                    });
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            } else {
                getRootView().post(() -> {
                    ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_no_bin));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the heartbeat command and starts the timeout clock from now.
     */
    private void beginSetHeartBeat() {
        DeviceOrderCenter.getInstance().setHeartBeat();
        lastHeartBeat = System.currentTimeMillis();
    }

    /**
     * Tells every RecordBtn the play state, marked with FLAG_LOCAL so this screen's own receiver
     * ignores it.
     */
    private void syncRecordBtnStatus() {
        Intent intent = new Intent(RecordBtn.ACTION);
        intent.putExtra(Consts.I_K, isPlay);
        intent.putExtra(Consts.I_K_1, ActivityMainBase.FLAG_LOCAL);
        Loger.i("RecordBtn  主Activity发送同步广播:" + isPlay + " code:" + ActivityMainBase.FLAG_LOCAL);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Brings the record buttons, the display mode and all fragments in line with isPlay and
     * measureType. Types without a waveform are forced into the numeric mode, and that mode is
     * saved.
     */
    public void syncPlayStatus() {
        syncRecordBtnStatus();
        if (!isShowWaveView())
            showStyle = SHOW_STYLE_NUM;

        Loger.i("syncPlayStatus:isOpenWave" + isOpenWave + " isPlay:" + isPlay);

        switchShowModel(true);
        switchMeasureType(showStyle);

        if (fragNum != null)
            fragNum.syncUIStatus();
        if (fragWave != null)
            fragWave.syncUIStatus();
        if (fragWaveBoth != null)
            for (FragmentBase fragmentBase : fragWaveBoth) {
                if (!fragmentBase.equals(fragWave))
                    fragmentBase.syncUIStatus();
            }
    }

    /**
     * Clears the samples and the graphs. Graphs stop refreshing only when play is off, and they
     * redraw only when asked.
     */
    private void resetFrags(boolean wantInvalidate) {
        Loger.i("resetFrags");
        WaveDataCenter.getInstance().reset();
        if (fragWave.hasWaveView()) {
            if (!isPlay)
                fragWave.getGraphView().stopReflash();
            fragWave.getGraphView().reset();
            if (wantInvalidate)
                fragWave.getGraphView().invalidate();
        }
        if (fragWaveBoth.length > 0) {
            for (FragmentBase fragmentBase : fragWaveBoth) {
                if (fragmentBase.getGraphView() != null) {
                    if (!isPlay)
                        fragmentBase.getGraphView().stopReflash();
                    fragmentBase.getGraphView().reset();
                    if (wantInvalidate)
                        fragmentBase.getGraphView().invalidate();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the location request for the device Wi‑Fi; every result must be granted. An
        // empty result, as when the request is cancelled, counts as granted here.
        if (requestCode == 1 || requestCode == PERM_REQ_CODE_STORAGE_SAVEFILE_FIRMWARE) {
            boolean granted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (requestCode == PERM_REQ_CODE_STORAGE_SAVEFILE_FIRMWARE) {
                if (granted) loadFirmWaveInfoWithNet();
            } else if (granted) {
                showConnectDeviceDialog();
            } else {
                ToastHelper.shortToast(this, getString(R.string.no_wifi_permiss));
            }
        }
    }

    SoundPool soundPool;
    HashMap<Integer, Integer> soundPoolMap;

    /**
     * Creates the sound pool and loads the beep on first use. It then raises the media volume one
     * step at a time to its maximum before playing.
     */
    private void playBeep() {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            if (soundPoolMap == null) {
                soundPoolMap = new HashMap<>();
                soundPoolMap.put(1, soundPool.load(this, R.raw.beep, 1));
            }
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolumeCurrent < maxVolume)
            for (int i = streamVolumeCurrent; i < maxVolume; i++) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
        Loger.i("mediaPlayer ... maxVolume:" + maxVolume + " streamVolumeCurrent:" + am.getStreamVolume(AudioManager.STREAM_MUSIC));
        soundPool.play(soundPoolMap.get(1), 1, 1, 1, 0, 1);
    }

    AlertDialog dialogInit = null;

    /**
     * Replaces any earlier connecting dialog. The spinner starts turning 360 ms after the dialog
     * opens, and the window is sized from the subclass values.
     */
    private void showDialogInit() {
        if (dialogInit != null)
            dialogInit.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BaseDialog);
        View view = getConnDeviceDialog();
        if (view == null)
            return;
        builder.setView(view);

        Animation animationRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animationRotate.setInterpolator(new LinearInterpolator());
        ImageView spinner = view.findViewById(getConnDeviceDialogImgView());
        spinner.postDelayed(() -> spinner.startAnimation(animationRotate), 360);
        dialogInit = builder.show();
        dialogInit.getWindow().setLayout(
                getConnDeviceDialogW(),
                getConnDeviceDialogH());
    }


    private void saveWave() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BaseDialog);
        View view = getSaveWaveDialog();
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setLayout(
                getSaveWaveDialogW(),
                getSaveWaveDialogH());

        EditText etName = view.findViewById(getSaveWaveDialogInputName());
        EditText etRemark = view.findViewById(getSaveWaveDialogInputRemark());
        etRemark.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                SoftKeyboardHelper.hide(v);
                if (ActivityWaveSaveBase.saveWave(db, ActivityMainBase.this, etName, etRemark)) {
                    dialog.dismiss();
                }
            }
            return true;
        });
        view.findViewById(getSaveWaveDialogBtnCancel()).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(getSaveWaveDialogBtnOk()).setOnClickListener(v -> {
            if (ActivityWaveSaveBase.saveWave(db, ActivityMainBase.this, etName, etRemark)) {
                dialog.dismiss();
            }
        });
    }


    public boolean isOpenFirmwareUpdate = false;
    public boolean isOpenWaveFileList = false;
    public boolean isOpenSaveWaveFile = false;
    public String WAVE_OPEN = "打开波形";

    /**
     * Clears the flag of the screen that returned. A wave file picked from the list replaces live
     * data: capture stops, the file's type and numeric mode are shown, its samples and statistics
     * fill WaveDataCenter, and the graphs redraw 10 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityMainBase.REQ_FIRM_CODE) {
            isOpenFirmwareUpdate = false;
        } else if (requestCode == ActivityMainBase.REQ_SAVE_WAVE_CODE) {
            isOpenSaveWaveFile = false;
        } else if (requestCode == ActivityMainBase.REQ_WAVEFILE_LIST_CODE) {
            isOpenWaveFileList = false;
            if (resultCode == RESULT_OK) {
                isOpenWave = true;
                stopDrawWave();
                resetFrags(false);
                item = (WaveFile) data.getSerializableExtra(Consts.I_K);
                ToastHelper.shortToast(this, String.format(getString(R.string.open_wave_file_hints), item.name));
                measureType = item.type;
                showStyle = SHOW_STYLE_NUM;
                switchShowModel(false);
                switchMeasureUIWithTypeCode(false);
                switchMeasureType(showStyle);
                Loger.i("waveUtil save---->:" + item);
                // Samples are stored as comma-separated numbers; for instance "1.5,2.0" gives 1.5
                // and 2.0. A value that does not parse throws here.
                String[] strs = item.cnt.split(",");
                List<Float> valuses = new ArrayList<>(strs.length);
                for (String str : strs) {
                    valuses.add(Float.parseFloat(str));
                }
                Loger.i("waveUtil save---->open:" + strs.length + " item.avg:" + item.avg);
                Loger.i("waveUtil save-------->:" + valuses.size() + " fragWaveBoth.length:" + fragWaveBoth.length);

                WaveDataCenter.getInstance().fill(valuses, item.max, item.min, item.avg, item.peak, item.type);
                Loger.i("WaveDataCenter.getInstance():" + WaveDataCenter.getInstance().isFromFile());
                getRootView().postDelayed(() -> {
                    if (fragWaveBoth.length > 1) {
                        for (int i = 0, length = fragWaveBoth.length; i < length; i++) {
                            if (fragWaveBoth[i].hasWaveView()) {
                                Loger.i("waveUtil save-------->fragWaveBoth:");
                                fragWaveBoth[i].getGraphView().invalidate();
                            }
                        }
                    }
                    if (fragWave.hasWaveView())
                        fragWave.getGraphView().invalidate();
                }, 10);
            }
        }
    }
}
