/*
 * Holds the footer's seven views, each set once in the constructor and never reassigned. Both bind
 * methods end in the library's bind with this layout's id, which builds the matching binding for
 * the view; the result is cast back to this type. The one-argument form supplies the default
 * component.
 */
package com.soldavia.multimeter.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldavia.multimeter.R;

/**
 * Binding for the main screen footer: save/open buttons, the three display styles and the version.
 */
public abstract class CellAtyMainFooterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOpenWave;

  @NonNull
  public final Button btnSaveWave;

  @NonNull
  public final RadioButton btnStyleNum;

  @NonNull
  public final RadioButton btnStyleNumWave;

  @NonNull
  public final RadioButton btnStyleWave;

  @NonNull
  public final RadioGroup rgDataStyle;

  @NonNull
  public final TextView txtVersion;

  /**
   * _localFieldCount is the number of observable fields this binding watches; the Impl subclass
   * passes 0.
   */
  protected CellAtyMainFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOpenWave, Button btnSaveWave, RadioButton btnStyleNum, RadioButton btnStyleNumWave,
      RadioButton btnStyleWave, RadioGroup rgDataStyle, TextView txtVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOpenWave = btnOpenWave;
    this.btnSaveWave = btnSaveWave;
    this.btnStyleNum = btnStyleNum;
    this.btnStyleNumWave = btnStyleNumWave;
    this.btnStyleWave = btnStyleWave;
    this.rgDataStyle = rgDataStyle;
    this.txtVersion = txtVersion;
  }

  public static CellAtyMainFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellAtyMainFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for view, and the result is cast to
    // this type.
    return (CellAtyMainFooterBinding)bind(component, view, R.layout.cell_aty_main_footer);
  }
}
