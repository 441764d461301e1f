/*
 * Shows firmware-update progress and closes itself when the update ends. In onCreate a local
 * broadcast receiver is registered for the firmware-update action. Each broadcast carries a
 * progress value that is written to the subclass's progress bar, and the screen finishes on 100 or
 * -1. The receiver is unregistered in onDestroy. Back is blocked while the screen is open.
 */
package com.soldavia.multimeter.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.app.ActivityBase;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.utils.ToastHelper;

public abstract class ActivityFirmwareUpdateBase extends ActivityBase {

    LocalBroadcastManager localBroadcastManager;
    public ProgressBar progress_bar;
    BroadcastReceiver updatePro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册广播接收者
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The subclass must return a non-null bar here, after super.onCreate, because the receiver
        // writes to it without a check.
        progress_bar = getProgressBar();

        updatePro = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 升级进度，100 表示完成，-1 表示失败
                int flag = intent.getIntExtra(Consts.I_K_1, 0);
                progress_bar.setProgress(flag);

                // Any other value, including values above 100 or below -1, only moves the bar and
                // keeps the screen open.
                if (flag == 100) {
                    finish();
                } else if (flag == -1) {
                    finish();
                }
            }
        };

        // 注册本地广播监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Consts.ACTION_FIRMWAVE_UPDATE);
        // Registration here is paired with the unregister in onDestroy, so the receiver lives
        // exactly as long as this activity.
        localBroadcastManager.registerReceiver(updatePro, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updatePro);
            // Clearing the reference makes a second onDestroy pass skip the unregister.
            localBroadcastManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen while the update runs; the toast says why.
        ToastHelper.shortToast(this, getString(R.string.firwwave_upgrade_ing));
    }

    public abstract ProgressBar getProgressBar();

}
