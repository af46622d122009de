/*
 * Binds the theme picker layout: a fragment container, a back icon, a top bar, and title and
 * description texts. Either inflate path ends in bind, which checks those five ids in order and
 * throws a NullPointerException naming the first missing one. Otherwise it builds a binding whose
 * root is the layout's ConstraintLayout. The fields are final, so a binding refers to one inflated
 * tree for its whole lifetime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class PickThemeBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds a fragment. It shares the fragmentContainer id with the media picker layout; each
     * layout's own bind resolves that id separately.
     */
    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final ImageView backToPreviousIcon;

    @NonNull
    public final LinearLayout topBarLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView titleText;

    private PickThemeBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout fragmentContainer,
            @NonNull ImageView backToPreviousIcon,
            @NonNull LinearLayout topBarLayout,
            @NonNull TextView descriptionText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.backToPreviousIcon = backToPreviousIcon;
        this.topBarLayout = topBarLayout;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickThemeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickThemeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so bind gets the layout root. The optional parent only supplies layout
        // parameters unless attachToParent asks for addView, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.activity_pick_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickThemeBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // Lookups run in declaration order. For example, a tree lacking both linTopBar and
        // txtTitle reports linTopBar, the earlier one.
        missingId: {
            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.imgBackToPrevious;
            ImageView backToPreviousIcon = ViewBindings.findChildViewById(rootView, id);
            if (backToPreviousIcon == null) {
                break missingId;
            }

            id = R.id.linTopBar;
            LinearLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (topBarLayout == null) {
                break missingId;
            }

            id = R.id.txtDescription;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all five children were found.
            return new PickThemeBinding((ConstraintLayout) rootView, fragmentContainer,
                    backToPreviousIcon, topBarLayout, descriptionText, titleText);
        }
        // Reached only through a break, when id holds the failing lookup's id; its resource name
        // goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
