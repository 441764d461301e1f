/*
 * Splash screen: after getDelayMillis() it starts the subclass's main activity and finishes, so
 * Back does not return here.
 */
package com.soldavia.multimeter.lib.ui;

import android.content.Intent;
import android.os.Bundle;

import com.soldavia.multimeter.lib.app.ActivityBase;

public abstract class ActivityWelBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivityWelBase.this, getMainAty()));
                finish();
            }
        }, getDelayMillis());
    }

    public abstract Class<? extends ActivityMainBase> getMainAty();

    /**
     * Default delay of one second; subclasses may override it.
     */
    public int getDelayMillis() {
        return 1000;
    }
}
