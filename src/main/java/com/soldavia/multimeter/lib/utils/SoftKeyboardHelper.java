/*
 * Hides the soft keyboard for the window the given view is attached to, and does nothing when no
 * input method service is returned.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardHelper {

	public static void hide(View view) {
		InputMethodManager imm = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
