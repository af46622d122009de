/*
 * Wraps ViewGroup layout suppression so it works across API levels, and returns a group's overlay.
 * On API 29 and up the public method is called directly. Below that, the same method is tried, and
 * once it is found missing every later call does nothing.
 */
package transition;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewGroupUtils {

    /**
     * Switched to false for good after the first NoSuchMethodError.
     */
    private static boolean suppressLayoutSupported = true;

    // Tries the method on older platforms and stops trying once it is found missing.
    @SuppressLint("NewApi")
    private static void suppressLayoutCompat(ViewGroup viewGroup, boolean suppress) {
        if (suppressLayoutSupported) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

    static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
        // API 29 is where suppressLayout is public.
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else {
            suppressLayoutCompat(viewGroup, suppress);
        }
    }

    static ViewGroupOverlay createOverlay(ViewGroup group) {
        return group.getOverlay();
    }
}
