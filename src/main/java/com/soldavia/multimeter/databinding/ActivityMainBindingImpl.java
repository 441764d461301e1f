package com.soldavia.multimeter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.soldavia.multimeter.R;

/**
 * Binds the main screen and keeps only the bindings of its two included cells.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The include tags carry the ids, so each included root is found by its include's id and
    // bound as its own layout.
    super(bindingComponent, root, 0,
        CellAtyMainHeaderBinding.bind(root.findViewById(R.id.ll_parent_header), bindingComponent),
        CellAtyMainFooterBinding.bind(root.findViewById(R.id.ll_parent_footer), bindingComponent));
  }
}
