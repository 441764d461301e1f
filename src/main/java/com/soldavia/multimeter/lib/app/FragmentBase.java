/*
 * Base fragment that inflates the subclass's layout, hands it to bindView and keeps it in root. A
 * one-shot isLoad flag is set the first time the fragment is resumed or shown while it is not
 * hidden, and it is cleared when the view is destroyed. getSpannableStr renders the unit part of a
 * reading in a separate size and typeface.
 */
package com.soldavia.multimeter.lib.app;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.view.GraphView;

public abstract class FragmentBase extends Fragment{
    protected View root;
    public final String TAG = getClass().getSimpleName();
    protected boolean isLoad = false;
    /**
     * Starts true and only onHiddenChanged changes it, so onResume alone does not set isLoad until
     * the fragment has been shown through hide and show.
     */
    protected boolean isHidden = true;

    public abstract void bindView(View root);

    public abstract int getLayoutResId();

    public abstract GraphView getGraphView();

    public abstract boolean hasWaveView();

    public abstract boolean hasRecordPlayBtn();

    public abstract boolean hasMeasureText();

    public abstract void syncUIStatus();//同步UI状态

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoad = false;
    }

    private void lazyLoad() {
        if (!isLoad && !isHidden) {
            isLoad = true;
        }
    }

    protected static SpannableString getSpannableStr(FragmentBase fragmentNew, String totalStr, int unitFont) {
        SpannableString ss = new SpannableString(totalStr);
        String regEx="[-+]?(([0-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9]))";
        String unitStr = totalStr.replaceAll(regEx, "").trim();
        Loger.i(fragmentNew.getClass().getSimpleName() + "---> getSpannableStr:" + unitStr + "current:" + totalStr + " unitFont:" + unitFont);
        // Assumes the unit sits at the end: for "12.5 mV" the regex removes "12.5", leaving "mV"
        // of length 2, so start is 7 − 2 = 5 and the span covers "mV". With no unit, start equals
        // the length and no span is set.
        int start = totalStr.length() - unitStr.length();
        Loger.i(fragmentNew.getClass().getSimpleName() + "---> start:" + start + "totalStr.length():" + totalStr.length());
        if (start < totalStr.length()) {
            ss.setSpan(new AbsoluteSizeSpan(unitFont), start, totalStr.length(),

                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TypefaceSpan span = new TypefaceSpan("default");
            ss.setSpan(span, start, totalStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(getLayoutResId(), container, false);
        bindView(root);
        return root;
    }
}
