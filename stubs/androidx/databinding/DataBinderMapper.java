// Stand-in for the data-binding runtime's androidx.databinding.DataBinderMapper (not served by any
// registry here).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns a layout id and its inflated root into a binding; generated per module.
 */
public abstract class DataBinderMapper {
  public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

  public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

  public abstract int getLayoutId(String tag);

  public abstract String convertBrIdToString(int id);

  /**
   * Mappers of the libraries this module depends on; none by default.
   */
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
