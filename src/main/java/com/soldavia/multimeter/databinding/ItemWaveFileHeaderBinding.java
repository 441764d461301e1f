/*
 * View binding for the item_wave_file_header layout, which holds one TextView exposed as name. The
 * inflate overloads that take no component fill in DataBindingUtil's default component and
 * delegate to the overloads that take one, which call inflateInternal with the layout id. bind
 * does the same for a view that is already inflated and casts the result to this type.
 */
package com.soldavia.multimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldavia.multimeter.R;

public abstract class ItemWaveFileHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView name;

  /**
   * Keeps the TextView handed in by the concrete binding so callers can reach it without
   * findViewById.
   */
  protected ItemWaveFileHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.name = name;
  }

  @NonNull
  public static ItemWaveFileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWaveFileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemWaveFileHeaderBinding>inflateInternal(inflater, R.layout.item_wave_file_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemWaveFileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWaveFileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the caller must attach the returned root
    // view.
    return ViewDataBinding.<ItemWaveFileHeaderBinding>inflateInternal(inflater, R.layout.item_wave_file_header, null, false, component);
  }

  public static ItemWaveFileHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemWaveFileHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemWaveFileHeaderBinding)bind(component, view, R.layout.item_wave_file_header);
  }
}
