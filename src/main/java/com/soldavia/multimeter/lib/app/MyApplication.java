/*
 * Application that tracks whether any activity is started by counting start and stop callbacks,
 * and reports each foreground or background change through appForegroundCallback. In onCreate it
 * creates the USB helper and sets up ScreenAdapter with the design width from the manifest
 * metadata, then registers the callbacks. The isForeground() method reads the process lifecycle,
 * which is computed independently of the counter and the field of the same name.
 */
package com.soldavia.multimeter.lib.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.soldavia.io.socket.USBHelper;
import com.soldavia.io.socket.XXApplication;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.interf.IAction;

public class MyApplication extends XXApplication {
    private final String TAG = "MyApplication";
    protected Lifecycle lifecycle;
    private int mActivityCount = 0;
    /**
     * Last state reported to appForegroundCallback; it is compared before reporting so the
     * callback fires only on a change, not on every activity start or stop.
     */
    boolean isForeground = false;
    /**
     * Set by a caller and checked for null before each call, so changes that happen before it is
     * set are not delivered.
     */
    public IAction<Boolean> appForegroundCallback;
    public boolean isForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        // Assigns the usbHelper field inherited from XXApplication.
        usbHelper = new USBHelper();

        Loger.i("mult FrontBack:App onCreate");
        //开始版面自适应初始化
        ScreenAdapterInit();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Loger.i(TAG + " onActivityCreated:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts activities between start and stop; going from none to the first started
                // activity flips isForeground and reports true.
                mActivityCount++;
                if (mActivityCount > 0 && !isForeground) {
                    isForeground = true;
                    if (null != appForegroundCallback) appForegroundCallback.onResult(isForeground);
                }
                Loger.i(TAG + " onActivityStarted:" + mActivityCount + " name:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Loger.i(TAG + " onActivityResumed name:" + activity.getClass().getSimpleName());

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Loger.i(TAG + " onActivityPaused name:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero means no activity is started, for example after pressing home or
                // finishing the last one, and false is reported once.
                mActivityCount--;
                if (mActivityCount == 0 && isForeground) {
                    isForeground = false;
                    if (null != appForegroundCallback) appForegroundCallback.onResult(isForeground);
                    Loger.i(TAG + " 万用表  切到后台 或退出:");
                }
                Loger.i(TAG + " onActivityStopped:" + mActivityCount + " name:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Loger.i(TAG + " onActivitySaveInstanceState name:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Loger.i(TAG + " onActivityDestroyed name:" + activity.getClass().getSimpleName());
            }
        });
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    private void ScreenAdapterInit() {
        ScreenAdapter.setup(this);
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads design_width_in_dp from the application metadata and uses 960 when the key is
        // absent.
        ScreenAdapter.register(this, ai.metaData.getInt("design_width_in_dp", 960), 0, 0);
    }

}
