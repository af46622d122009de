/*
 * Binds the custom themes layout: a RecyclerView of themes and a floating action button. Both
 * inflate overloads inflate R.layout.fragment_custom_themes and end in bind. bind looks up the
 * list, then the button, and throws NullPointerException naming whichever is absent first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class CustomThemesBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView customThemesRecyclerView;

    @NonNull
    public final FloatingActionButton floatDIY;

    private CustomThemesBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView customThemesRecyclerView,
            @NonNull FloatingActionButton floatDIY) {
        this.rootView = rootView;
        this.customThemesRecyclerView = customThemesRecyclerView;
        this.floatDIY = floatDIY;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomThemesBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent nothing is attached, and the root's layout_ attributes get no
        // LayoutParams at inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomThemesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_custom_themes, parent, false);
        // A true flag needs a non-null parent; otherwise addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomThemesBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // id tracks the current lookup and carries it to the message on a break; e.g. if only the
        // button is missing, the message names R.id.floatDIY.
        missingId: {
            id = R.id.customThemesRecyclerView;
            RecyclerView customThemesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (customThemesRecyclerView == null) {
                break missingId;
            }

            id = R.id.floatDIY;
            FloatingActionButton floatDIY = ViewBindings.findChildViewById(rootView, id);
            if (floatDIY == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
            // otherwise.
            return new CustomThemesBinding((ConstraintLayout) rootView, customThemesRecyclerView,
                    floatDIY);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
