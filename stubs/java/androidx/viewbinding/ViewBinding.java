// Stand-in for androidx.viewbinding's ViewBinding: that artifact is not served here, so this small
// working copy of its one-method interface lets the committed databinding classes compile.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding to a layout's views. */
public interface ViewBinding {
    /** Returns the outermost view of the bound layout. */
    @NonNull
    View getRoot();
}
