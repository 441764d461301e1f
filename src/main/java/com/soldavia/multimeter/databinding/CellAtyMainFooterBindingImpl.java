/*
 * Fills each footer field by looking up its id under root, and watches no observable fields (count
 * 0).
 */
package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.soldavia.multimeter.R;

public class CellAtyMainFooterBindingImpl extends CellAtyMainFooterBinding {
  public CellAtyMainFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Each id is searched for only under root, so these views must sit inside this footer layout.
    super(bindingComponent, root, 0,
        root.findViewById(R.id.btn_open_wave),
        root.findViewById(R.id.btn_save_wave),
        root.findViewById(R.id.btn_style_num),
        root.findViewById(R.id.btn_style_num_wave),
        root.findViewById(R.id.btn_style_wave),
        root.findViewById(R.id.rg_data_style),
        root.findViewById(R.id.txt_version));
  }
}
