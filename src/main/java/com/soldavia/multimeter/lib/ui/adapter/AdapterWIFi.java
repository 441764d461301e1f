/*
 * Binds a list of strings to rows of a caller-chosen layout, writing each string into the text
 * view whose id the constructor receives.
 */
package com.soldavia.multimeter.lib.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AdapterWIFi extends BaseQuickAdapter<String, BaseViewHolder> {
    public AdapterWIFi(List<String> data,int layoutid,int txtid) {
        super(layoutid,data);
        this.txtid=txtid;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String kv) {
        baseViewHolder.setText(txtid, kv);
    }

    public int layoutId;
    public int txtid;

}
