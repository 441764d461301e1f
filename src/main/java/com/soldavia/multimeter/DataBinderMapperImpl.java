/*
 * Maps layout resource ids and view tags to the generated binding classes for six data-bound
 * layouts. A layout id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local
 * number, then the root view's tag, such as "layout/activity_main_0", picks the binding
 * constructor, and a wrong tag throws. getLayoutId does the reverse lookup from tag to layout id.
 * collectDependencies adds two library mappers so their layouts resolve too. Both tables must list
 * the same six layouts.
 */
package com.soldavia.multimeter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soldavia.multimeter.databinding.ActivityMainBindingImpl;
import com.soldavia.multimeter.databinding.ActivityWavefileListBindingImpl;
import com.soldavia.multimeter.databinding.CellAtyMainFooterBindingImpl;
import com.soldavia.multimeter.databinding.CellAtyMainHeaderBindingImpl;
import com.soldavia.multimeter.databinding.ItemWaveFileBindingImpl;
import com.soldavia.multimeter.databinding.ItemWaveFileHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYWAVEFILELIST = 2;

  private static final int LAYOUT_CELLATYMAINFOOTER = 3;

  private static final int LAYOUT_CELLATYMAINHEADER = 4;

  private static final int LAYOUT_ITEMWAVEFILE = 5;

  private static final int LAYOUT_ITEMWAVEFILEHEADER = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.activity_wavefile_list, LAYOUT_ACTIVITYWAVEFILELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.cell_aty_main_footer, LAYOUT_CELLATYMAINFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.cell_aty_main_header, LAYOUT_CELLATYMAINHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.item_wave_file, LAYOUT_ITEMWAVEFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldavia.multimeter.R.layout.item_wave_file_header, LAYOUT_ITEMWAVEFILEHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an unknown layout id yields 0, skips the block and returns null; activity_main's id
    // yields 1 and goes on to the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null root tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // The tag must match the literal exactly; a tag that is not a String just fails equals
          // and reaches the throw.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWAVEFILELIST: {
          if ("layout/activity_wavefile_list_0".equals(tag)) {
            return new ActivityWavefileListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_wavefile_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLATYMAINFOOTER: {
          if ("layout/cell_aty_main_footer_0".equals(tag)) {
            return new CellAtyMainFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_aty_main_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLATYMAINHEADER: {
          if ("layout/cell_aty_main_header_0".equals(tag)) {
            return new CellAtyMainHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_aty_main_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAVEFILE: {
          if ("layout/item_wave_file_0".equals(tag)) {
            return new ItemWaveFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_wave_file is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAVEFILEHEADER: {
          if ("layout/item_wave_file_header_0".equals(tag)) {
            return new ItemWaveFileHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_wave_file_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root form: null or empty input returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // There are no cases here for the six layouts, so every path returns null after the tag check;
    // a null tag on the first view still throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value as a tag missing from the table.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/item_wave_file_0" gives R.layout.item_wave_file; any other string gives
    // null, and the check below turns that into 0 rather than failing on unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for every id except 0.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 for the two library mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested static class, its table is built on first access rather than when the mapper
   * loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, from tag string to layout id, built the first time
   * getLayoutId gets a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_main_0", com.soldavia.multimeter.R.layout.activity_main);
      sKeys.put("layout/activity_wavefile_list_0", com.soldavia.multimeter.R.layout.activity_wavefile_list);
      sKeys.put("layout/cell_aty_main_footer_0", com.soldavia.multimeter.R.layout.cell_aty_main_footer);
      sKeys.put("layout/cell_aty_main_header_0", com.soldavia.multimeter.R.layout.cell_aty_main_header);
      sKeys.put("layout/item_wave_file_0", com.soldavia.multimeter.R.layout.item_wave_file);
      sKeys.put("layout/item_wave_file_header_0", com.soldavia.multimeter.R.layout.item_wave_file_header);
    }
  }
}
