// Stand-in for the data-binding runtime's androidx.databinding.DataBindingUtil (not served by any
// registry here); only what the app calls.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates or binds layouts through the generated mapper, which picks the binding by the root
 * view's tag ("layout/<name>_0").
 */
public class DataBindingUtil {
  private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

  private DataBindingUtil() {
  }

  /**
   * No binding adapters exist in this app, so there is no default component.
   */
  public static DataBindingComponent getDefaultComponent() {
    return null;
  }

  /**
   * Sets the activity's content from the layout and binds its root: the single child of
   * android.R.id.content.
   */
  @SuppressWarnings("unchecked")
  public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
    activity.setContentView(layoutId);
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    // Only the first child is bound. The real DataBindingUtil binds all added children, passing an
    // array when there are several.
    return (T) bind(getDefaultComponent(), content.getChildAt(0), layoutId);
  }

  /**
   * When attached, the inflated root is the parent's last child, since inflate returns the parent.
   */
  @SuppressWarnings("unchecked")
  static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
      ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (attachToParent && parent != null) {
      view = parent.getChildAt(parent.getChildCount() - 1);
    }
    return (T) bind(bindingComponent, view, layoutId);
  }

  static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
    return sMapper.getDataBinder(bindingComponent, root, layoutId);
  }
}
