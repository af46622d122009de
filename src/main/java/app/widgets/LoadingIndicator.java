package app.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over a view while that view's content loads; LoadingOverlay puts it in place and
 * takes it away.
 */
public class LoadingIndicator extends FrameLayout {

    public LoadingIndicator(Context context) {
        super(context);
        // Being clickable, it takes the touches meant for the view it covers.
        setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * True while attached. LoadingOverlay.remove detaches it.
     */
    public boolean isShowing() {
        return getParent() != null;
    }
}
