/*
 * Shows the waveform and measurement text together. The graph comes from graphView, while the
 * statistic fields and icon are filled by the base class, so paging, graph refresh and reading
 * updates all apply.
 */
package com.soldavia.multimeter.ui.frag;

import android.view.View;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.view.GraphView;

public class FragmentWaveBoth extends FragmentBase {


    @Override
    public void bindView(View view) {
        // The icon view that the base syncUIStatus fills from the activity.
        img_measure  = view.findViewById(R.id.img_measure);
    }

    @Override
    public GraphView getGraphView() {
        return root.findViewById(R.id.graphView);
    }

    @Override
    public int getLayoutResId()             { return R.layout.viewstub_wave_both; }
    @Override
    public boolean hasMeasureText()         { return true;}
    @Override
    public boolean hasRecordPlayBtn()       { return true;}
    @Override
    public boolean hasWaveView()            { return true; }
    @Override
    public void syncRecordStatus()          {  }

}
