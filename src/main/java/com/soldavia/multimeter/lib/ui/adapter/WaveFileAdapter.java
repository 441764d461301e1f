/*
 * Renders wave-file entries as a sectioned list. Title rows show only a name. Item rows show a
 * name, a remark and an image that is visible only in edit mode and mirrors each entry's
 * selection. setModel only changes the flag used by rows bound afterwards.
 */
package com.soldavia.multimeter.lib.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.data.WaveFile;

import java.util.List;

public class WaveFileAdapter extends BaseMultiItemQuickAdapter<WaveFile, BaseViewHolder> {


    boolean isEdit;

    public void setModel(boolean isEdit) {

        this.isEdit = isEdit;
    }


    int ridItemName;
    int ridItemRemark;
    int ridItemImg;
    public WaveFileAdapter(List<WaveFile> data,int RidHeader,int RidItem,int ride_filename,int ride_remark,int imgid) {
        super(data);
        addItemType(WaveFile.TYPE_TITLE, RidHeader);
        addItemType(WaveFile.TYPE_ITEM,RidItem);
        this.ridItemImg=imgid;
        this.ridItemRemark=ride_remark;
        this.ridItemName=ride_filename;
        // Registering the image id lets the library report taps on the selection image through its
        // child-click listener.
        addChildClickViewIds(imgid);

    }

    @Override
    protected void convert(BaseViewHolder helper, WaveFile item) {
        int type = item.getItemType();
        switch (type) {
            case WaveFile.TYPE_TITLE:
                helper.setText(ridItemName, item.name);
                break;
            case WaveFile.TYPE_ITEM:
                ImageView item_img=helper.getView(ridItemImg);
                item_img.setVisibility(isEdit?View.VISIBLE:View.GONE);
                Loger.i("WaveFileAdapter: isEdit:" + isEdit + " waveFile.selected:" + item.selected+ " infor:" + item.toString());
                // Selection is pushed into the image only while editing, because outside edit mode
                // the image is hidden.
                if (isEdit)item_img.setSelected(item.selected);
                helper.setText(ridItemName, item.name);
                helper.setText(ridItemRemark, item.remark);
                break;
        }
    }


}
