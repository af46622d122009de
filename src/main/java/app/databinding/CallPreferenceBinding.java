/*
 * Holds references to the six required views of the call preference layout, so callers skip
 * repeated id lookups. inflate builds R.layout.fragment_call_preference and passes the root to
 * bind. bind finds each child by id in field order and returns a binding over all of them, or
 * throws NullPointerException naming the first one it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class CallPreferenceBinding {
    /**
     * The layout root, reachable only through getRoot; bind requires it to be a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final MaterialButton btnRingtone;

    @NonNull
    public final MaterialButton btnTheme;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final ProgressBar loadingSpinner;

    @NonNull
    public final MaterialButtonToggleGroup toggleCallPreference;

    /**
     * Only bind calls this, and only after every lookup has succeeded, so no argument is null.
     */
    private CallPreferenceBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout adContainer, @NonNull MaterialButton btnRingtone,
            @NonNull MaterialButton btnTheme, @NonNull FrameLayout fragmentContainer,
            @NonNull ProgressBar loadingSpinner,
            @NonNull MaterialButtonToggleGroup toggleCallPreference) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.btnRingtone = btnRingtone;
        this.btnTheme = btnTheme;
        this.fragmentContainer = fragmentContainer;
        this.loadingSpinner = loadingSpinner;
        this.toggleCallPreference = toggleCallPreference;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * There is no one-argument overload, so callers always choose parent and flag; with
     * attachToParent true, parent must be non-null or addView throws NullPointerException.
     */
    @NonNull
    public static CallPreferenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself rather than parent, while a
        // given parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.fragment_call_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallPreferenceBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // id is reassigned before each lookup, so a break leaves it on the failed one; e.g. with
        // btnTheme absent, id is R.id.btnTheme when control leaves the block.
        missingId: {
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.btnRingtone;
            MaterialButton btnRingtone = ViewBindings.findChildViewById(rootView, id);
            if (btnRingtone == null) {
                break missingId;
            }

            id = R.id.btnTheme;
            MaterialButton btnTheme = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.loadingSpinner;
            ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (loadingSpinner == null) {
                break missingId;
            }

            id = R.id.toggleCallPreference;
            MaterialButtonToggleGroup toggleCallPreference = ViewBindings.findChildViewById(rootView, id);
            if (toggleCallPreference == null) {
                break missingId;
            }

            // Runs only after all six lookups succeed; the cast throws ClassCastException if the
            // layout root is not a ConstraintLayout.
            return new CallPreferenceBinding((ConstraintLayout) rootView, adContainer, btnRingtone,
                    btnTheme, fragmentContainer, loadingSpinner, toggleCallPreference);
        }
        // Turns the numeric id into its package-qualified resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
