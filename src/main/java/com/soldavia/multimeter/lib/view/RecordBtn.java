/*
 * Abstract record toggle whose on/off state is kept in step across every instance in the process.
 * A subclass supplies the layout and the ids of its text and icon views; the constructor inflates
 * them, reads the RecordBtn attributes and registers a local broadcast receiver. A click, once a
 * device is connected, flips the state through syncRecordStatus, broadcasts it tagged with this
 * button's hash code, then runs the caller's listener; other instances receive it and call
 * syncRecordStatus, while the sender skips its own message. The receiver is removed in
 * onDetachedFromWindow.
 */
package com.soldavia.multimeter.lib.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.app.Consts;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.ToastHelper;

public abstract class RecordBtn extends LinearLayout {
    TextView name;
    ImageView icon;
    int imgRes;
    int imgResSwitch;
    boolean isRecord = false;
    String textStr;
    String textStrSwitch;
    /**
     * Told of every state change, whether it comes from a click here or from another button's
     * broadcast.
     */
    IRecordStatus iRecordStatus;
    LocalBroadcastManager localBroadcast;
    BroadcastReceiver broadcastReceiver;


    public void setiRecordStatus(IRecordStatus iRecordStatus) {
        this.iRecordStatus = iRecordStatus;
    }


    public interface IRecordStatus {
        void onChanged(boolean isRecord);
    }


    public boolean isRecord() {
        return isRecord;
    }

    public RecordBtn(Context context) {
        super(context);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutid, getRidTxt and getRidImg run inside this constructor, before subclass fields
        // are initialised, so they must return ids without relying on subclass instance state.
        inflater.inflate(getLayoutid(), this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordBtn);
        initWidget(typedArray);
        // Clicks do nothing until setOnClickListener installs the wrapping listener below.
        setClickable(true);

        localBroadcast = LocalBroadcastManager.getInstance(context);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ACTION)) {//意图过滤
                    int btnHashCode = intent.getIntExtra(Consts.I_K_1, 0);
                    Loger.i("收到广播RecordBtn:" + isRecord + " btnHashCode:" + btnHashCode);
                    if (btnHashCode == RecordBtn.this.hashCode()) {//自己发送的广播，忽略
                        return;
                    }
                    // A broadcast without this extra reads as the off state.
                    boolean status = intent.getBooleanExtra(Consts.I_K, false);
                    Loger.i("收到广播RecordBtn   :" + isRecord + " status:" + status);
                    syncRecordStatus(status);
                }
            }
        };
        localBroadcast.registerReceiver(broadcastReceiver, mIntentFilter);
    }

    public static final String ACTION = "com.soldavia.multimeter.lib.view.RecordBtn";

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The view's context must be an ActivityMainBase or the cast throws. Without a connected
        // device the click only shows a toast: the state change, the broadcast and the caller's
        // listener are all skipped.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMainBase activity = (ActivityMainBase) v.getContext();
                if (!activity.isConnDevice) {
                    ToastHelper.shortToast(activity, activity.getString(R.string.not_conn_device));
                    return;
                }
                Loger.i("RecordBtn  befor onClick:" + isRecord);
                // The state flips before the broadcast and before the caller's listener, so both
                // see the new value, e.g. false becomes true and true is sent.
                syncRecordStatus(!isRecord);

                Intent intent = new Intent(ACTION);
                intent.putExtra(Consts.I_K, isRecord);
                int btnHashCode = RecordBtn.this.hashCode();
                intent.putExtra(Consts.I_K_1, btnHashCode);
                Loger.i("RecordBtn  发送广播:" + isRecord + " code:" + btnHashCode);
                localBroadcast.sendBroadcast(intent);
                listener.onClick(v);
            }
        });
    }

    /**
     * Sets the state and swaps text and icon to the switch pair while recording, the normal pair
     * otherwise; it sends no broadcast, so a direct call updates only this button.
     */
    public void syncRecordStatus(boolean isRecord) {
        Loger.i("RecordBtn syncRecordStatus:" + isRecord);
        this.isRecord = isRecord;
        setIcon(isRecord ? imgResSwitch : imgRes);
        setName(this.isRecord ? textStrSwitch : textStr);
        if (iRecordStatus != null) {
            iRecordStatus.onChanged(this.isRecord);
        }
    }

    public void setName(String _name) {
        name.setText(_name);
    }

    public void setIcon(int img) {
        icon.setImageResource(img);
    }

    private void initWidget(TypedArray typedArray) {
        name = findViewById(getRidTxt());
        icon = findViewById(getRidImg());
        textStr = typedArray.getString(R.styleable.RecordBtn_text);
        textStrSwitch = typedArray.getString(R.styleable.RecordBtn_textSwitch);
        // The button starts off, so only the normal text and icon are applied here.
        setName(textStr);
        imgRes = typedArray.getResourceId(R.styleable.RecordBtn_icon, 0);
        imgResSwitch = typedArray.getResourceId(R.styleable.RecordBtn_iconSwitch, 0);
        int color = typedArray.getColor(R.styleable.RecordBtn_textColor, 0);
        if (imgRes != 0) {
            setIcon(imgRes);
        }
        if (color != 0) {
            name.setTextColor(color);
        }
        typedArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (broadcastReceiver != null && localBroadcast != null) {
            localBroadcast.unregisterReceiver(broadcastReceiver);
        }
        super.onDetachedFromWindow();
    }

    public abstract int getRidImg();

    public abstract int getRidTxt();

    abstract public int getLayoutid();

}
