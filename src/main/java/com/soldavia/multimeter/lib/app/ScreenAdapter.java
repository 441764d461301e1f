/*
 * setup must run before any activity is created: it stores the application's density and scaled
 * density, whose ratio is the user's font scale, and keeps the scaled value current on
 * configuration changes. register then rewrites each new activity's display metrics in
 * onActivityCreated. It derives the density from the screen's pixel width and carries the font
 * ratio over. The other lifecycle hooks do nothing.
 */
package com.soldavia.multimeter.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 版面自适应: every activity's display density is scaled so that the screen is designWidthInDp
 * wide, whatever the device's real density.
 */
public class ScreenAdapter {
    /**
     * Density of the application's resources as read in setup; it is the divisor of the font
     * ratio, so setup has to run first.
     */
    private static float appDensity;
    /**
     * Scaled density including the user's font size; it is updated whenever the configuration
     * changes.
     */
    private static float appScaledDensity;

    /**
     * Remembers the application's own density, and follows later font size changes.
     */
    public static void setup(final Application application) {
        final DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        appDensity = metrics.density;
        appScaledDensity = metrics.scaledDensity;
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (newConfig != null && newConfig.fontScale > 0) {
                    // Only the scaled density is refreshed here; appDensity keeps its setup value.
                    appScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /**
     * The design height and the last argument are given as 0 by the caller: the width alone sets
     * the scale.
     */
    public static void register(Application application, final float designWidthInDp, int designHeightInDp, int unused) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Example: a 1080 px wide screen with designWidthInDp 360 gives density 3.0, so
                // 360 dp fill the width exactly.
                float density = metrics.widthPixels / designWidthInDp;
                metrics.density = density;
                // Keeps the font scale: with application densities 2.75 and 3.025 (ratio 1.1) and
                // density 3.0, scaledDensity becomes 3.3.
                metrics.scaledDensity = density * (appScaledDensity / appDensity);
                // 160 dpi corresponds to density 1, so density 3.0 gives 480; the int cast drops
                // any fraction.
                metrics.densityDpi = (int) (160 * density);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
