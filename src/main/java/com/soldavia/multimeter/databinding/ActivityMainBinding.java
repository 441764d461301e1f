package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the main screen layout; the header and footer come from its two includes.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final CellAtyMainHeaderBinding llParentHeader;

  @NonNull
  public final CellAtyMainFooterBinding llParentFooter;

  /**
   * The subclass builds both include bindings before this runs, so the two final fields are set
   * exactly once.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CellAtyMainHeaderBinding llParentHeader, CellAtyMainFooterBinding llParentFooter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llParentHeader = llParentHeader;
    this.llParentFooter = llParentFooter;
  }
}
