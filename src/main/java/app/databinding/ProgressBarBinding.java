/*
 * Wraps a layout whose root is itself the ProgressBar: bind checks for null, casts the root and
 * stores it as both the private root and the public progressBar field, with no child lookups.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ProgressBarBinding {
    @NonNull
    private final ProgressBar rootView;

    @NonNull
    public final ProgressBar progressBar;

    private ProgressBarBinding(@NonNull ProgressBar rootView, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @NonNull
    public static ProgressBarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ProgressBar progressBar = (ProgressBar) rootView;

        return new ProgressBarBinding((ProgressBar) rootView, progressBar);
    }
}
