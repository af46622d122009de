/*
 * Binds the recents screen layout: the filter toggle group with its all and missed buttons, the
 * list, its empty-state text and load progress bar, an ad container, a rating frame, and two
 * included rating layouts. inflate creates the layout without attaching it and passes the root to
 * bind. bind looks up each of the eleven required children in a fixed order and wraps the two
 * included layouts in their own bindings as they are reached. It throws a NullPointerException
 * naming the first id it cannot find. Only when every lookup succeeds is the root cast to
 * ConstraintLayout and the binding built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class RecentsFragmentBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout adContainer;

    /**
     * Nested binding over the included view with id askLoveOrNotLayout. Its inner views are
     * reached through this object rather than through separate fields here.
     */
    @NonNull
    public final RateDialogBinding askLoveOrNotLayout;

    @NonNull
    public final MaterialButton btnAll;

    @NonNull
    public final MaterialButton btnMissed;

    @NonNull
    public final AppCompatTextView fragmentTitle;

    @NonNull
    public final FrameLayout frameRating;

    @NonNull
    public final AppCompatTextView itemsEmptyText;

    @NonNull
    public final RecyclerView itemsRecyclerView;

    /**
     * Nested binding over the included view with id openGooglePlayLayout, built in bind from that
     * view.
     */
    @NonNull
    public final RatingPromptBinding openGooglePlayLayout;

    @NonNull
    public final ProgressBar progressLoadData;

    /**
     * Group that holds btnAll and btnMissed. Both buttons are also exposed directly, because each
     * is looked up by id like any other child.
     */
    @NonNull
    public final MaterialButtonToggleGroup toggleFilterRecent;

    private RecentsFragmentBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout adContainer,
            @NonNull RateDialogBinding askLoveOrNotLayout,
            @NonNull MaterialButton btnAll,
            @NonNull MaterialButton btnMissed,
            @NonNull AppCompatTextView fragmentTitle,
            @NonNull FrameLayout frameRating,
            @NonNull AppCompatTextView itemsEmptyText,
            @NonNull RecyclerView itemsRecyclerView,
            @NonNull RatingPromptBinding openGooglePlayLayout,
            @NonNull ProgressBar progressLoadData,
            @NonNull MaterialButtonToggleGroup toggleFilterRecent) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.askLoveOrNotLayout = askLoveOrNotLayout;
        this.btnAll = btnAll;
        this.btnMissed = btnMissed;
        this.fragmentTitle = fragmentTitle;
        this.frameRating = frameRating;
        this.itemsEmptyText = itemsEmptyText;
        this.itemsRecyclerView = itemsRecyclerView;
        this.openGooglePlayLayout = openGooglePlayLayout;
        this.progressLoadData = progressLoadData;
        this.toggleFilterRecent = toggleFilterRecent;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentsFragmentBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, so the returned view is the layout root. addView below
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_recents, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentsFragmentBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // id tracks the lookup in progress. For example, if the tree has no items_recycler_view,
        // the block exits at the eighth check after seven pass, and the message names that id
        // rather than the later openGooglePlayLayout.
        missingId: {
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.askLoveOrNotLayout;
            View askLoveOrNotLayout = ViewBindings.findChildViewById(rootView, id);
            if (askLoveOrNotLayout == null) {
                break missingId;
            }
            // The included view is bound right after it is found, so an exception from
            // RateDialogBinding.bind is raised before btnAll and the remaining ids are checked.
            RateDialogBinding binding_askLoveOrNotLayout = RateDialogBinding.bind(askLoveOrNotLayout);

            id = R.id.btnAll;
            MaterialButton btnAll = ViewBindings.findChildViewById(rootView, id);
            if (btnAll == null) {
                break missingId;
            }

            id = R.id.btnMissed;
            MaterialButton btnMissed = ViewBindings.findChildViewById(rootView, id);
            if (btnMissed == null) {
                break missingId;
            }

            id = R.id.fragmentTitle;
            AppCompatTextView fragmentTitle = ViewBindings.findChildViewById(rootView, id);
            if (fragmentTitle == null) {
                break missingId;
            }

            id = R.id.frameRating;
            FrameLayout frameRating = ViewBindings.findChildViewById(rootView, id);
            if (frameRating == null) {
                break missingId;
            }

            id = R.id.items_empty_text;
            AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
            if (itemsEmptyText == null) {
                break missingId;
            }

            id = R.id.items_recycler_view;
            RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (itemsRecyclerView == null) {
                break missingId;
            }

            id = R.id.openGooglePlayLayout;
            View openGooglePlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (openGooglePlayLayout == null) {
                break missingId;
            }
            // Same pattern for the second included layout; progressLoadData and toggleFilterRecent
            // are checked only after this nested bind returns.
            RatingPromptBinding binding_openGooglePlayLayout = RatingPromptBinding.bind(openGooglePlayLayout);

            id = R.id.progressLoadData;
            ProgressBar progressLoadData = ViewBindings.findChildViewById(rootView, id);
            if (progressLoadData == null) {
                break missingId;
            }

            id = R.id.toggleFilterRecent;
            MaterialButtonToggleGroup toggleFilterRecent = ViewBindings.findChildViewById(rootView, id);
            if (toggleFilterRecent == null) {
                break missingId;
            }

            // Argument order must match the private constructor, and the nested bindings are
            // passed in, not the raw included views.
            return new RecentsFragmentBinding((ConstraintLayout) rootView, adContainer,
                    binding_askLoveOrNotLayout, btnAll, btnMissed, fragmentTitle, frameRating,
                    itemsEmptyText, itemsRecyclerView, binding_openGooglePlayLayout,
                    progressLoadData, toggleFilterRecent);
        }
        // Converts the failing id to its resource name for the message; getResourceName throws if
        // the id is unknown to the resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
