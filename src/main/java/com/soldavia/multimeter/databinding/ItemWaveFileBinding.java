/*
 * Exposes a wave file row's selection image and two texts as final fields, set only through the
 * protected constructor by a subclass.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for a wave file cell: name, remark and the selection image.
 */
public abstract class ItemWaveFileBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgSelected;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView remark;

  /**
   * The subclass passes 0 for _localFieldCount, so no observable fields are tracked.
   */
  protected ItemWaveFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSelected, TextView name, TextView remark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelected = imgSelected;
    this.name = name;
    this.remark = remark;
  }
}
