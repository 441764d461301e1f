/*
 * Save-wave screen built on ActivityWaveSaveBase. It sets the dialog_save_wave layout, hides the
 * soft keyboard when the outer container is tapped, and has SoftInputUtil adjust the layout around
 * the keyboard. The id getters give the base class the name and remark inputs and the cancel and
 * save buttons.
 */
package com.soldavia.multimeter;

import android.view.View;
import android.widget.TextView;

import com.soldavia.multimeter.lib.ui.ActivityWaveSaveBase;
import com.soldavia.multimeter.lib.utils.SoftKeyboardHelper;

public class ActivityWaveSave extends ActivityWaveSaveBase {
    @Override
    public TextView getViewTitle() {
        return  findViewById(R.id.txtTitle);
    }

    @Override
    public void setContentRid() {
        setContentView(R.layout.dialog_save_wave);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardHelper.hide(v);
            }
        };

        // A tap on the container outside the inputs hides the keyboard.
        findViewById(R.id.ll).setOnClickListener(onClickListener);
        SoftInputUtil.controlKeyboardLayout(this, findViewById(R.id.ll), findViewById(R.id.dialog_parent));
    }


    @Override
    public int getRidInputName() {
        return R.id.inputName;
    }

    @Override
    public int getRidInputRemark() {
        return R.id.inputRemark;
    }

    @Override
    public int getRidBtnCancel() {
        return R.id.btn_cancel;
    }

    @Override
    public int getRidBtnSave() {
        return R.id.btn_save;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
