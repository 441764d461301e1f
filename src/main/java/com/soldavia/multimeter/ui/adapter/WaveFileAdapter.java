/*
 * Binds a mixed list of WaveFile rows through BaseMultiItemQuickAdapter. Header rows show only a
 * name, and entry rows show a name, a remark and a selection icon whose visibility follows the
 * edit flag set by setModel. The flag is read only when a row is bound, so rows must be rebound
 * before a setModel change shows.
 */
package com.soldavia.multimeter.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.data.WaveFile;

import java.util.List;

public class WaveFileAdapter extends BaseMultiItemQuickAdapter<WaveFile, BaseViewHolder> {
    boolean isEdit;
    public void setModel(boolean edit) {
        this.isEdit = edit;
    }
    public WaveFileAdapter(List<WaveFile> data) {
        super(data);
        // 0: group header, 1: wave file entry
        addItemType(WaveFile.TYPE_TITLE, R.layout.item_wave_file_header);

        addItemType(WaveFile.TYPE_ITEM, R.layout.item_wave_file);


        // Taps on img_selected go to the adapter's child-click listener, which is where an entry's
        // selection is meant to be toggled.
        addChildClickViewIds(R.id.img_selected);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaveFile item) {
        switch (item.getItemType()) {

            case WaveFile.TYPE_TITLE:
                helper.setText(R.id.name, item.name);
                break;

            case WaveFile.TYPE_ITEM:
                ImageView img_selected = helper.getView(R.id.img_selected);
                // The selected state is applied only in edit mode; outside it the icon is GONE, so
                // its state is not visible.
                img_selected.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                if(isEdit){
                    img_selected.setSelected(item.selected);
                }
                helper.setText(R.id.name, item.name);
                helper.setText(R.id.remark, item.remark);

                break;
        }

    }


}
