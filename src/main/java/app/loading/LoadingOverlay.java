/*
 * Shows a LoadingIndicator stacked over one target view by adding it to the target's root
 * FrameLayout and placing it with margins at the target's on-screen spot. The target's view tag
 * remembers the current indicator, which lets hide(target) find it and lets a new show replace it.
 * An optional delayed removal takes it down on its own. When the root is not a FrameLayout,
 * nothing is added.
 */
package app.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.widgets.LoadingIndicator;

/**
 * Lays a LoadingIndicator over a view, in the view's window, at the view's place and size, until
 * hide(view) or until the timeout passes. One indicator per view: showing again replaces it.
 */
public class LoadingOverlay {

    public static LoadingIndicator show(Context context, View target, long timeoutMs) {
        // Removing any earlier indicator first keeps at most one indicator tagged on a target.
        hide(target);
        LoadingIndicator indicator = new LoadingIndicator(context);
        View root = target.getRootView();
        // The indicator is returned unattached and untagged here, and no timeout is posted.
        if (!(root instanceof FrameLayout)) return indicator;

        int[] targetLocation = new int[2];
        int[] rootLocation = new int[2];
        // Both positions are in window coordinates, so their difference is the target's offset
        // inside the root, e.g. target (40, 300) and root (0, 24) give margins 40 and 276.
        target.getLocationInWindow(targetLocation);
        root.getLocationInWindow(rootLocation);
        // A target not yet laid out has width or height 0; that side then fills the whole root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                target.getWidth() > 0 ? target.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                target.getHeight() > 0 ? target.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = targetLocation[0] - rootLocation[0];
        params.topMargin = targetLocation[1] - rootLocation[1];
        ((FrameLayout) root).addView(indicator, params);

        target.setTag(com.dalberex.iosdialer.R.id.loading_overlay_indicator, indicator);
        if (timeoutMs > 0) {
            // A timeout of 0 or less leaves the indicator up until hide is called.
            indicator.postDelayed(() -> remove(target, indicator), timeoutMs);
        }
        return indicator;
    }

    public static void hide(View target) {
        Object tag = target.getTag(com.dalberex.iosdialer.R.id.loading_overlay_indicator);
        if (tag instanceof LoadingIndicator) {
            remove(target, (LoadingIndicator) tag);
        }
    }

    private static void remove(View target, LoadingIndicator indicator) {
        // The tag is cleared only if it still holds this indicator, so a late timeout from a
        // replaced indicator leaves the newer one's tag alone.
        if (target.getTag(com.dalberex.iosdialer.R.id.loading_overlay_indicator) == indicator) {
            target.setTag(com.dalberex.iosdialer.R.id.loading_overlay_indicator, null);
        }
        indicator.removeCallbacks(null);
        // The parent check makes removing an indicator that was never added, or was already
        // removed, do nothing.
        if (indicator.getParent() instanceof ViewGroup) {
            ((ViewGroup) indicator.getParent()).removeView(indicator);
        }
    }
}
