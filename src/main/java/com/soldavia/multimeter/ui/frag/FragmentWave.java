/*
 * Waveform-only display. The graph comes from the layout's graphView. Because hasMeasureText is
 * false, onCallback updates only the page label and the base syncUIStatus skips the icon.
 */
package com.soldavia.multimeter.ui.frag;

import android.view.View;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.view.GraphView;

public class FragmentWave extends FragmentBase {

    @Override
    public GraphView getGraphView() {
        // Looked up in root on each call rather than cached.
        return root.findViewById(R.id.graphView);
    }

    @Override
    public void syncUIStatus() {
        super.syncUIStatus();
        ActivityMainBase parent =  (ActivityMainBase)getActivity();
        if(parent != null){
            if(parent.isPlay)
            if(getGraphView() != null){
                getGraphView().beginReflash();
            }
        }
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayoutResId()             { return R.layout.viewstub_wave; }
    @Override
    public boolean hasMeasureText()         { return false;}
    @Override
    public boolean hasRecordPlayBtn()         { return true;}
    @Override
    public boolean hasWaveView()         { return true; }
    @Override
    public void syncRecordStatus()          {  }
}
