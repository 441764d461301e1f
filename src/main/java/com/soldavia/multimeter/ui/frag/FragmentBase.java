/*
 * Shared base for measurement fragments. Once the activity exists, it finds the value, page and
 * navigation views in root and attaches the host's device data to the subclass's graph. It then
 * wires the record button, previous/next paging and the data-change callback. Subclasses pick the
 * layout, graph and extra views through getLayoutResId, getGraphView, bindView and hasMeasureText;
 * a null graph or a missing view just skips its steps. The record button drives both device
 * reading on the host activity and graph refresh, and onCallback posts new readings and statistics
 * onto the UI thread.
 */
package com.soldavia.multimeter.ui.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.app.IDeviceCmd;
import com.soldavia.multimeter.lib.ui.ActivityMainBase;
import com.soldavia.multimeter.lib.utils.ToastHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;
import com.soldavia.multimeter.lib.view.GraphView;
import com.soldavia.multimeter.lib.view.RecordBtn;

public abstract class FragmentBase  extends com.soldavia.multimeter.lib.app.FragmentBase implements WaveDataCenter.IDataChangAction {
    public final String TAG = getClass().getSimpleName();
    public RecordBtn btnRecord;
    protected TextView txt_max_value;
    protected TextView txt_min_value;
    protected TextView txt_peak_value;
    protected TextView txt_avg_value;
    protected TextView txt_current_page;
    protected TextView txt_current_value;
    ImageView btn_pre;
    ImageView btn_next;
    protected ImageView img_measure;
    String temp;
    /**
     * Host activity as IDeviceCmd, set in onActivityCreated; the record and paging listeners
     * depend on it.
     */
    IDeviceCmd icmd = null;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        GraphView gv  = getGraphView();;
        if(gv != null){
            if(btnRecord != null && btnRecord.isRecord()) {
                if(isHidden) { gv.stopReflash(); }
                else        { gv.beginReflash();}
            }
        }
    }


    /**
     * Every lookup except btn_record tolerates an id missing from a subclass layout. btn_record
     * must exist because its listeners are set without a null check.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        txt_max_value   = root.findViewById(R.id.txt_max_value);
        txt_min_value   = root.findViewById(R.id.txt_min_value);
        txt_peak_value  = root.findViewById(R.id.txt_peak_value);
        txt_avg_value   = root.findViewById(R.id.txt_avg_value);
        txt_current_page= root.findViewById(R.id.txt_current_page);
        txt_current_value = root.findViewById(R.id.txt_current_value);

        final GraphView graphView = getGraphView();
        Loger.i(getClass().getSimpleName() + ">>> gv:" + (graphView == null));
        // Throws ClassCastException if the host activity does not implement IDeviceCmd.
        icmd = (IDeviceCmd) getActivity();
        if(graphView != null){
            graphView.setWaveDatas(icmd.getDeviceData());
        }

        btn_pre = root.findViewById(R.id.btn_pre);
        // 下一页
        btn_next = root.findViewById(R.id.btn_next);
        btnRecord = root.findViewById(R.id.btn_record);

        // Ignored unless the host reports the wave view as shown. Starting a recording first
        // leaves the activity's open-wave mode (toast plus button text reset), then starts graph
        // refresh; stopping halts refresh.
        btnRecord.setiRecordStatus(record -> {
            if(!icmd.isShowWaveView()) return;

            Loger.i("setiRecordStatus:" + record);
            if(record){
                ActivityMainBase activity = (ActivityMainBase)getActivity();
                if(activity.isOpenWave){
                    activity.isOpenWave = false;
                    ToastHelper.shortToast(activity, getString(R.string.exit_open_wave));
                    ((Button) activity.getOpenWaveBtn()).setText(activity.WAVE_OPEN);
                }
                if(graphView != null) graphView.beginReflash();
            }else{
                if(graphView != null) graphView.stopReflash();
            }
        });


        // Chooses start or stopReadData from isRecord() as read when the click is handled.
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnRecord.isRecord()){
                    icmd.start();

                }else{
                    icmd.stopReadData();
                }
            }
        });

        if(btn_pre != null && btn_next != null){
            // Runs the record button's click handling first if it is recording, then moves the
            // graph one page and updates the page label. With no graph, only the recording step
            // happens.
            View.OnClickListener clickListener = v -> {
                Loger.i("bindView onClick:" + v.getId() + " R.id.btn_pre:" + R.id.btn_pre + " R.id.btn_next:" + R.id.btn_next);
                if(btnRecord.isRecord()) btnRecord.callOnClick();
                switch (v.getId()){
                    case R.id.btn_next:
                        if( graphView != null ){
                            Loger.i("bindView btn_pre next:");
                            graphView.next();
                            if(txt_current_page != null) txt_current_page.setText( graphView.getPageText());
                        }
                        break;
                    case R.id.btn_pre:
                        Loger.i("bindView btn_pre 1:");
                        if( graphView != null ){
                            Loger.i("bindView btn_pre pre:");
                            graphView.pre();
                            if(txt_current_page != null) txt_current_page.setText( graphView.getPageText());
                        }

                        break;
                }
            };
            btn_pre.setOnClickListener(clickListener);
            btn_next.setOnClickListener(clickListener);
        }



    }

    @Override
    public void syncUIStatus() {
        Loger.i( " FragmentBase bindView btn_pre syncUIStatus:");
        if(hasMeasureText())
        if(img_measure != null){
            ActivityMainBase activity = (ActivityMainBase) getActivity();
            if(activity.getMeasureIconFrag() != -1)
            img_measure.setImageResource(activity.getMeasureIconFrag());
        }
    }

    @Override
    public abstract void bindView(View view);

    /**
     * Clears the graph, shows "--" in each value field and "1/1" as the page label. Null views are
     * skipped, so subclasses lacking them share this.
     */
    public void reset(){
        GraphView graphView = getGraphView();
        if(graphView != null) graphView.reset();
        if(txt_max_value != null) txt_max_value.setText("--");
        if(txt_min_value != null) txt_min_value.setText("--");
        if(txt_peak_value != null) txt_peak_value.setText("--");
        if(txt_avg_value != null) txt_avg_value.setText("--");
        if(txt_current_value != null) txt_current_value.setText("--");
        Loger.i(getClass().getSimpleName() + ">>> max reset reset:" + (txt_current_page == null));

        if(txt_current_page != null) txt_current_page.setText("1/1"); }

    @Override
    public void onCallback(String value, String max, String min, String peak2peak, String avg, int totalPage, boolean noValue) {
        if(txt_current_page != null){
            txt_current_page.post(() -> {
                if(txt_current_page != null) txt_current_page.setText(totalPage + "/" + totalPage);
            });
        }
        if(!hasMeasureText()) return;

        Loger.i(getClass().getSimpleName() + ">>> max:" + max + " min:" + min
                + "Peak2Peak:" + peak2peak
                + " avg:" + avg + " totalPage:" + totalPage
                + " txt_current_page:" + (txt_current_page == null)
                + " noValue:" +noValue + " current:" + value);

        if(root != null){
            root.post(() -> {
                if(txt_max_value != null) txt_max_value.setText(max);
                if(txt_min_value != null) txt_min_value.setText(min);
                if(txt_peak_value != null) txt_peak_value.setText(peak2peak);
                if(txt_avg_value != null) txt_avg_value.setText(avg);

                if(txt_current_value != null) {
                    if(noValue){
                        txt_current_value.setText(value);
                    } else{
                        // Text containing "O.L" and noValue text are shown verbatim; other
                        // readings go through getSpannableStr with size 20.
                        if(value.indexOf("O.L") != -1){
                            txt_current_value.setText(value);
                        }else{
                            txt_current_value.setText(getSpannableStr(FragmentBase.this,value, 20));
                        }

                    }

                }
            });

        }
    }

    /**
     * Subclasses supply record-status syncing and the layout resource.
     */
    public abstract void syncRecordStatus();
    public abstract int getLayoutResId();

}
