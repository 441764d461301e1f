/*
 * Supplies RecordBtn with this app's layout and the ids of its image and text views; the
 * two-argument constructor lets the view be inflated from XML.
 */
package com.soldavia.multimeter.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.view.RecordBtn;

/**
 * Record button of this app: an icon and a label from view_record_btn.
 */
public class RecordBtnView extends RecordBtn {

    public RecordBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getRidImg() {
        return R.id.img_record;
    }

    @Override
    public int getRidTxt() {
        return R.id.txt_record;
    }

    @Override
    public int getLayoutid() {
        return R.layout.view_record_btn;
    }
}
