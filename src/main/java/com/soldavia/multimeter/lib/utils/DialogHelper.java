/*
 * Shows a confirmation dialog built from the dialog_confirm layout and fills in its title, body
 * and two button texts. The OK text passes the dialog to the caller's action, which decides
 * whether to close it, while the Cancel text only dismisses it.
 */
package com.soldavia.multimeter.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.interf.IAction;

public class DialogHelper{



    public static void showDialog(Context cnt, String title, String txt, String sOK,String sCancel, IAction<Dialog> act){

        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);



        LayoutInflater inflater = LayoutInflater.from(cnt);
        View v =  inflater.inflate(R.layout.dialog_confirm, null);
        builder.setView(v);

        TextView txtTitle = v.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtCnt = v.findViewById(R.id.txtCnt);
        txtCnt.setText(txt);
        TextView txtOK = v.findViewById(R.id.txtOK);
        TextView txtCancel = v.findViewById(R.id.txtCancel);
        txtOK.setText(sOK);
        txtCancel.setText(sCancel);
        Dialog dlg = builder.create();
        dlg.show();

        // The listeners are attached after show(). OK never dismisses on its own, so with a null
        // action the dialog stays open.
        txtOK.setOnClickListener(view -> {
            if(act!=null){
                act.onResult(dlg);
            }
        });

        txtCancel.setOnClickListener(view -> {
            dlg.dismiss();
        });
    }
}
