package com.soldavia.multimeter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps a view above the soft keyboard by scrolling its root up while the keyboard shows.
 */
public class SoftInputUtil {

    public static void controlKeyboardLayout(final Activity activity, final View root, final View scrollToView) {
        // Each call adds another listener, and none is ever removed, so call this once per root.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // More than a quarter of the screen hidden at the bottom means the keyboard is up.
            int rootHeight = root.getRootView().getHeight();
            if (rootHeight - rect.bottom > rootHeight / 4) {
                int[] location = new int[2];
                scrollToView.getLocationInWindow(location);
                // Adding the current scroll back gives the unscrolled position. For example, a
                // view top of 1500, scrollY 0, height 100 and a visible bottom of 1200 give 400,
                // which puts the view's bottom edge at the keyboard's top.
                int scrollHeight = location[1] + root.getScrollY() + scrollToView.getHeight() - rect.bottom;
                if (scrollHeight > 0) {
                    root.scrollTo(0, scrollHeight);
                }
            } else {
                // When the keyboard is gone, the root goes back to its unscrolled position.
                root.scrollTo(0, 0);
            }
        });
    }
}
