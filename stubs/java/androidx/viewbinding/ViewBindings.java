// Stand-in for androidx.viewbinding's ViewBindings: that artifact is not served here; this is a small
// working replacement of its lookup helper that the generated binding classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** Helpers used by generated binding classes. */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Looks for a view with the given id in the subtrees of rootView's direct children, rootView
     * itself excluded. Returns null when rootView is no ViewGroup or nothing has that id.
     */
    @Nullable
    public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
