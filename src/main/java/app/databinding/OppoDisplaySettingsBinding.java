/*
 * Binds a display-over-settings layout that holds a back ImageView and a close MaterialButton.
 * inflate creates the layout from its resource and passes the root to bind. bind finds the back
 * button and then the close button, and throws a NullPointerException naming the first id it
 * cannot find. Otherwise it wraps both views, with the root cast to ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

public final class OppoDisplaySettingsBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final MaterialButton closeButton;

    private OppoDisplaySettingsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton,
            @NonNull MaterialButton closeButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.closeButton = closeButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OppoDisplaySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument overload with no parent and no attachment, so the root is
        // left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OppoDisplaySettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so bind gets the layout root; a given parent only supplies layout
        // parameters unless attachToParent asks for addView.
        View root = inflater.inflate(R.layout.activity_oppo_display_over_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OppoDisplaySettingsBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        missingId: {
            id = R.id.btnBack;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnClose;
            // The found view is assigned to a MaterialButton variable. A view of another class
            // with this id therefore fails with ClassCastException rather than the missing-view
            // error.
            MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            return new OppoDisplaySettingsBinding((ConstraintLayout) rootView, backButton, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
