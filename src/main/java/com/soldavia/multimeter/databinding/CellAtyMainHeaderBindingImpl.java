/*
 * Builds the header binding by finding the measure type selector, the status row and the status
 * text under root, with no observed fields.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.soldavia.multimeter.R;

public class CellAtyMainHeaderBindingImpl extends CellAtyMainHeaderBinding {
  public CellAtyMainHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The order must match the base constructor: selector, status row, status text.
    super(bindingComponent, root, 0,
        root.findViewById(R.id.btn_measure_type),
        root.findViewById(R.id.ll_connect_status),
        root.findViewById(R.id.txt_connect_status));
  }
}
