/*
 * Fills the wave file row binding with id lookups under the row root, passed in the base
 * constructor's order: image, name, remark.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.soldavia.multimeter.R;

public class ItemWaveFileBindingImpl extends ItemWaveFileBinding {
  public ItemWaveFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0,
        root.findViewById(R.id.img_selected),
        root.findViewById(R.id.name),
        root.findViewById(R.id.remark));
  }
}
