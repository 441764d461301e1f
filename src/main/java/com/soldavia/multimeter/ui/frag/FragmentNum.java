/*
 * Numeric-only display. getGraphView returns null, so the base class skips every graph step, and
 * paging only affects recording. Readings and statistics still fill the measure text views, and
 * bindView picks up the measurement icon.
 */
package com.soldavia.multimeter.ui.frag;

import android.view.View;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.view.GraphView;

public class FragmentNum extends FragmentBase {


    @Override
    public void bindView(View view) {
        img_measure  = view.findViewById(R.id.img_measure);
    }

    /**
     * Shows or hides the ll_value block. root must be set and the layout must contain ll_value, or
     * this throws NullPointerException.
     */
    public void switchShowMaxMeasureText(boolean isShow){
        root.findViewById(R.id.ll_value).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public GraphView getGraphView() {
        return null;
    }

    @Override
    public int getLayoutResId()             { return R.layout.viewstub_num; }
    @Override
    public boolean hasMeasureText()         { return true;}
    @Override
    public boolean hasRecordPlayBtn()       { return true;}
    @Override
    public boolean hasWaveView()            { return false;}
    @Override
    public void syncRecordStatus()          {  }

}
