/*
 * Binds an embedded rating prompt with two buttons and a text, and exposes its ConstraintLayout
 * root as container. Only bind exists. ContactsBinding calls it with the view found by
 * R.id.openGooglePlayLayout, and it throws NullPointerException naming the first of btnMayBeLater,
 * btnOk or textRate that is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class RatingPromptBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnMayBeLater;

    @NonNull
    public final AppCompatButton btnOk;

    /**
     * Same object as the private rootView; with no getRoot, this is the public handle to the root.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView textRate;

    private RatingPromptBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnMayBeLater, @NonNull AppCompatButton btnOk,
            @NonNull ConstraintLayout container, @NonNull TextView textRate) {
        this.rootView = rootView;
        this.btnMayBeLater = btnMayBeLater;
        this.btnOk = btnOk;
        this.container = container;
        this.textRate = textRate;
    }

    @NonNull
    public static RatingPromptBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        missingId: {
            id = R.id.btnMayBeLater;
            AppCompatButton btnMayBeLater = ViewBindings.findChildViewById(rootView, id);
            if (btnMayBeLater == null) {
                break missingId;
            }

            id = R.id.btnOk;
            AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            // The cast runs before textRate is searched, so a root of another type throws
            // ClassCastException here even if textRate is also missing.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.textRate;
            TextView textRate = ViewBindings.findChildViewById(rootView, id);
            if (textRate == null) {
                break missingId;
            }

            // The root goes in twice, as rootView and as container.
            return new RatingPromptBinding((ConstraintLayout) rootView, btnMayBeLater, btnOk,
                    container, textRate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
