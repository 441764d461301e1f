/*
 * Binds a root holding one name text found by id, with no observed fields, as an
 * ItemWaveFileHeaderBinding.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.soldavia.multimeter.R;

public class ItemWaveFileHeaderBindingImpl extends ItemWaveFileHeaderBinding {
  public ItemWaveFileHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0,
        root.findViewById(R.id.name));
  }
}
