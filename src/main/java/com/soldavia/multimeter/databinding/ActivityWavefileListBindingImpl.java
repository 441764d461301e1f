/*
 * Binds the wave file list root with zero observed fields and no view references, since the base
 * type declares none.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ActivityWavefileListBindingImpl extends ActivityWavefileListBinding {
  public ActivityWavefileListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
  }
}
