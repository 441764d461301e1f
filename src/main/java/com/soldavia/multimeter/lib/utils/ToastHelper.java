/*
 * Shows toasts built from an inflated layout instead of the default toast text. Each shortToast
 * and longToast overload ignores a null context and resolves a resource ID to text where needed.
 * It then passes the text to the four-argument showToast with cancle set to true, which cancels
 * the last toast before creating and showing a new one. The static toast field keeps that last
 * toast across calls from any caller. resource, set through initLayoutResourceID, chooses the
 * layout for all later toasts.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.multimeter.lib.R;

/**
 * Toast 相关
 */
public class ToastHelper {
    /**
     * The most recently shown toast, kept only so the next call can cancel it.
     */
    private static Toast toast;
    /**
     * Layout resource for toast views; 0, the value before initLayoutResourceID is called, selects
     * the library's own layout.
     */
    private static int resource;

    public static void initLayoutResourceID(int _resource){
        resource = _resource;
    }

    public static void shortToast(Context context, int resID) {
        if (context != null) showToast(context, context.getString(resID), Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, String text) {
        if (context != null) showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, int resID) {
        if (context != null) showToast(context, context.getString(resID), Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, String text) {
        if (context != null) showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void shortToast(Context context, int resID,int gravity) {
        if (context != null) {
            showToast(context, context.getString(resID), Toast.LENGTH_SHORT,gravity);
        }
    }

    public static void shortToast(Context context, String text,int gravity) {
        if (context != null) {
            showToast(context, text, Toast.LENGTH_SHORT,gravity);
        }
    }

    public static void longToast(Context context, int resID,int gravity) {
        if (context != null) {
            showToast(context, context.getString(resID), Toast.LENGTH_LONG,gravity);
        }
    }

    public static void longToast(Context context, String text,int gravity) {
        if (context != null) {
            showToast(context, text, Toast.LENGTH_LONG,gravity);
        }
    }

    /**
     * Always cancels the previous toast, so repeated calls replace each other instead of queueing.
     */
    public static void showToast(Context context, String text, int duration) {
        showToast(context,text,duration,true);
    }

    public static void showToast(Context context, String text, int duration, boolean cancle) {
        // Null or empty text shows nothing and leaves any toast on screen untouched.
        if (!TextUtils.isEmpty(text)) {
            // With cancle false the earlier toast is not cancelled and may still be showing when
            // this one is shown.
            if (cancle && toast != null) {
                toast.cancel();
            }
            toast = new Toast(context);

            // The toast view comes from the layout given to initLayoutResourceID, else from
            // R.layout.cell_toast.
            View v = View.inflate(context, resource != 0 ? resource : R.layout.cell_toast, null);

            // If the inflated layout has no TextView with id toast_text, the toast is shown
            // without the message text.
            final TextView textV = v.findViewById(R.id.toast_text);
            if (textV != null) {
                textV.setGravity(Gravity.CENTER_VERTICAL);
                textV.setPadding(20, 20, 20, 20);
                textV.setText(text);
            }

            toast.setView(v);
            toast.setDuration(duration);
            toast.show();
        }
    }

    public static void showToast(Context context, String text, int duration, int gravity) {
        showToast(context,text,duration,true);
    }
}
