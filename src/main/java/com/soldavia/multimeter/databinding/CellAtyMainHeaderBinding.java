/*
 * Keeps the header's three views as final fields, each set once by the constructor. The static
 * bind pair turns a header root view into a binding through the library, and the short form adds
 * the default component. The main screen binding uses the component form on its include.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldavia.multimeter.R;
import com.soldavia.multimeter.lib.view.PopUpWindItem;

/**
 * Binding for the main screen header: connection status and the measure type selector.
 */
public abstract class CellAtyMainHeaderBinding extends ViewDataBinding {
  @NonNull
  public final PopUpWindItem btnMeasureType;

  @NonNull
  public final LinearLayout llConnectStatus;

  @NonNull
  public final TextView txtConnectStatus;

  protected CellAtyMainHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PopUpWindItem btnMeasureType, LinearLayout llConnectStatus, TextView txtConnectStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMeasureType = btnMeasureType;
    this.llConnectStatus = llConnectStatus;
    this.txtConnectStatus = txtConnectStatus;
  }

  public static CellAtyMainHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellAtyMainHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The header layout id selects which binding to build, and the result is cast back to this
    // class.
    return (CellAtyMainHeaderBinding)bind(component, view, R.layout.cell_aty_main_header);
  }
}
