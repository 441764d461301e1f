/*
 * Static helpers that read the running app's context: they cast the application object, check
 * whether another package is installed, and tell app variants apart by package name.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soldavia.multimeter.lib.app.MyApplication;

public class AppHelper {
    public static MyApplication getApp(Context mContext) {
        return (MyApplication) mContext.getApplicationContext();
    }
    public static boolean checkAppInstalled(Context context,String pkgName){
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which leaves packageInfo null and so
            // yields false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
    public static boolean isSmartSafeP03(Context context){
        return context.getPackageName().equals("com.smartsafe.multimeter");
    }

    /**
     * 是否为该风格的APP（按包名判断）
     */
    public static boolean isSmartSafeStyle(Context context){
        // This is a substring match, unlike the exact match above.
        return context.getPackageName().indexOf("smartsafe")!=-1;
    }

}
