/*
 * Wave-file list screen that sets the activity_wavefile_list layout and gives the list base class
 * its edit, select-all, delete and cancel buttons, the refresh container and the RecyclerView. It
 * also supplies header and item layouts plus ids of views inside the item layout. The view getters
 * use findViewById, so they return null until setContentRid has set the layout.
 */
package com.soldavia.multimeter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavia.multimeter.lib.ui.ActivityWaveFileListBase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ActivityWaveFileList extends ActivityWaveFileListBase {
    @Override
    public void setContentRid() {
        setContentView(R.layout.activity_wavefile_list);
    }

    @Override
    public View getBtnEdit() {
        return findViewById(R.id.btn_edit);
    }

    @Override
    public View getBtnChooseAll() {
        return findViewById(R.id.btn_choolseAll);
    }

    @Override
    public View getBtnDel() {
        return findViewById(R.id.btn_del);
    }

    @Override
    public View getBtnCancel() {
        return  findViewById(R.id.btn_cancel);
    }

    @Override
    public SmartRefreshLayout getSmartRefresh() {
        return  findViewById(R.id.smart_refresh);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return  findViewById(R.id.rv);
    }

    @Override
    public int getRidHeader() {
        return R.layout.item_wave_file_header;
    }

    @Override
    public int getRidItem() {
        return R.layout.item_wave_file;
    }

    /**
     * These ids refer to views inside item_wave_file, not the activity layout.
     */
    @Override
    public int getRidItemName() {
        return R.id.name ;
    }

    @Override
    public int getRidItemRemark() {
        return R.id.remark;
    }

    @Override
    public int getSpan() {
        // Fixed span count of 5 handed to the base class.
        return 5;
    }

    @Override
    public int getRidItemImg() {
        return  R.id.img_selected;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

}
