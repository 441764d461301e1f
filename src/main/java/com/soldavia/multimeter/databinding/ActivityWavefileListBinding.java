package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the wave file list screen; the screen finds its views itself, so none are exposed.
 */
public abstract class ActivityWavefileListBinding extends ViewDataBinding {
  /**
   * Only the root is kept, and the subclass supplies the local field count.
   */
  protected ActivityWavefileListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
