/*
 * Binds the color picker layout, whose only required child is a RecyclerView, into an immutable
 * holder. The one-argument inflate delegates to the three-argument form, which inflates
 * R.layout.fragment_color_picker and passes the root to bind. bind finds the list by id or throws,
 * naming it.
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

public final class ColorPickerBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView themeColorsRecyclerView;

    private ColorPickerBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView themeColorsRecyclerView) {
        this.rootView = rootView;
        this.themeColorsRecyclerView = themeColorsRecyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent nothing is attached, and the root gets no layout params from a parent
        // at inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_color_picker, parent, false);
        // A true flag requires a non-null parent; otherwise addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ColorPickerBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        missingId: {
            id = R.id.themeColorsRecyclerView;
            RecyclerView themeColorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (themeColorsRecyclerView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is of another type.
            return new ColorPickerBinding((ConstraintLayout) rootView, themeColorsRecyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
