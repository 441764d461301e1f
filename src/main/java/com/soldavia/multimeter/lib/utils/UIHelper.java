/*
 * Static UI helpers for three separate jobs: reading the app's version name from the package
 * manager, and finding the status bar height through the platform's internal dimension resource.
 * The third measures a view that has not been laid out yet.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.lang.reflect.Field;

public class UIHelper {

    /**
     * 获取版本信息
     */
    public static String getVersionName(Context cnt)throws Exception{
        // A lookup failure from the package manager is passed to the caller through the declared
        // Exception.
        PackageManager packageManager = cnt.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(cnt.getPackageName(), 0);
        return packageInfo.versionName;
    }

    /**
     * 获取StatusBar 高度
     */
    static public int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the resource ID of status_bar_height from the framework's internal R$dimen
            // class by reflection; if any step fails, the exception is printed and 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static public int[] unDisplayViewSize(View view) {
        // UNSPECIFIED specs let the view take its own desired size; result[0] is the measured
        // width and result[1] the height, in pixels.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        int[] result = new int[2];
        result[0] = view.getMeasuredWidth();
        result[1] = view.getMeasuredHeight();
        return result;
    }


}
