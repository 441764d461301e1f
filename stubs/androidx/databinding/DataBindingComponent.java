// Stand-in for the data-binding runtime's androidx.databinding.DataBindingComponent (not served by
// any registry here).
package androidx.databinding;

/**
 * Supplies binding adapters; the app declares none, so it has no members.
 */
public interface DataBindingComponent {
}
