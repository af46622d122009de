/*
 * Binds the contacts screen: a searchable RecyclerView with a fast-scroll index and thumb, an
 * empty-state text, a loading bar, a title, an add button and two embedded layouts held as their
 * own binding objects. inflate builds R.layout.fragment_contacts and delegates to bind, which
 * finds each child by id in field order. Each embedded layout is bound as soon as it is found, so
 * its own checks run partway through the sequence. A failure inside RatingPromptBinding surfaces
 * with that class's message, naming its child id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.reddit.indicatorfastscroll.FastScrollerThumbView;
import com.reddit.indicatorfastscroll.FastScrollerView;

public final class ContactsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView addContactButton;

    /**
     * Wraps the included layout found by R.id.askLoveOrNotLayout; its views are reached through
     * this nested binding rather than as fields here.
     */
    @NonNull
    public final RateDialogBinding askLoveOrNotLayout;

    @NonNull
    public final AppCompatTextView fragmentTitle;

    @NonNull
    public final FrameLayout frameRating;

    @NonNull
    public final AppCompatTextView itemsEmptyText;

    @NonNull
    public final FastScrollerView itemsFastScroller;

    @NonNull
    public final FastScrollerThumbView itemsFastScrollerThumb;

    @NonNull
    public final RecyclerView itemsRecyclerView;

    @NonNull
    public final AppCompatEditText itemsSearchBar;

    /**
     * Nested binding over the view with R.id.openGooglePlayLayout; that view must be a
     * ConstraintLayout because RatingPromptBinding.bind casts it.
     */
    @NonNull
    public final RatingPromptBinding openGooglePlayLayout;

    @NonNull
    public final ProgressBar progressLoadData;

    /**
     * Argument order must match bind's call; fragmentTitle and itemsEmptyText are both
     * AppCompatTextView, so swapping them would still compile and mislabel the views.
     */
    private ContactsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView addContactButton, @NonNull RateDialogBinding askLoveOrNotLayout,
            @NonNull AppCompatTextView fragmentTitle, @NonNull FrameLayout frameRating,
            @NonNull AppCompatTextView itemsEmptyText,
            @NonNull FastScrollerView itemsFastScroller,
            @NonNull FastScrollerThumbView itemsFastScrollerThumb,
            @NonNull RecyclerView itemsRecyclerView, @NonNull AppCompatEditText itemsSearchBar,
            @NonNull RatingPromptBinding openGooglePlayLayout,
            @NonNull ProgressBar progressLoadData) {
        this.rootView = rootView;
        this.addContactButton = addContactButton;
        this.askLoveOrNotLayout = askLoveOrNotLayout;
        this.fragmentTitle = fragmentTitle;
        this.frameRating = frameRating;
        this.itemsEmptyText = itemsEmptyText;
        this.itemsFastScroller = itemsFastScroller;
        this.itemsFastScrollerThumb = itemsFastScrollerThumb;
        this.itemsRecyclerView = itemsRecyclerView;
        this.itemsSearchBar = itemsSearchBar;
        this.openGooglePlayLayout = openGooglePlayLayout;
        this.progressLoadData = progressLoadData;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the returned root is this layout and not parent; a given parent
        // still supplies the root's layout params.
        View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactsBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // Each failed lookup leaves id at the id it searched for, so the exception names the first
        // missing child in this order.
        missingId: {
            id = R.id.addContactButton;
            ImageView addContactButton = ViewBindings.findChildViewById(rootView, id);
            if (addContactButton == null) {
                break missingId;
            }

            id = R.id.askLoveOrNotLayout;
            // Looked up as a plain View because only its nested binding is kept.
            View askLoveOrNotLayout = ViewBindings.findChildViewById(rootView, id);
            if (askLoveOrNotLayout == null) {
                break missingId;
            }
            // Whatever RateDialogBinding.bind does with this view happens here, before
            // fragmentTitle and every later id are checked.
            RateDialogBinding binding_askLoveOrNotLayout = RateDialogBinding.bind(askLoveOrNotLayout);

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

            // The list views' ids use underscores while their fields are camelCase; when editing
            // the layout, search by the id, not the field name.
            id = R.id.items_empty_text;
            AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
            if (itemsEmptyText == null) {
                break missingId;
            }

            id = R.id.items_fast_scroller;
            FastScrollerView itemsFastScroller = ViewBindings.findChildViewById(rootView, id);
            if (itemsFastScroller == null) {
                break missingId;
            }

            id = R.id.items_fast_scroller_thumb;
            FastScrollerThumbView itemsFastScrollerThumb = ViewBindings.findChildViewById(rootView, id);
            if (itemsFastScrollerThumb == null) {
                break missingId;
            }

            id = R.id.items_recycler_view;
            RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (itemsRecyclerView == null) {
                break missingId;
            }

            id = R.id.items_search_bar;
            AppCompatEditText itemsSearchBar = ViewBindings.findChildViewById(rootView, id);
            if (itemsSearchBar == null) {
                break missingId;
            }

            id = R.id.openGooglePlayLayout;
            View openGooglePlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (openGooglePlayLayout == null) {
                break missingId;
            }
            // RatingPromptBinding.bind casts this view to ConstraintLayout and throws
            // NullPointerException naming btnMayBeLater, btnOk or textRate if one is absent inside
            // it.
            RatingPromptBinding binding_openGooglePlayLayout = RatingPromptBinding.bind(openGooglePlayLayout);

            id = R.id.progressLoadData;
            ProgressBar progressLoadData = ViewBindings.findChildViewById(rootView, id);
            if (progressLoadData == null) {
                break missingId;
            }

            // Reached only after all eleven lookups and both nested binds succeed; the root cast
            // throws ClassCastException if the layout root is not a ConstraintLayout.
            return new ContactsBinding((ConstraintLayout) rootView, addContactButton,
                    binding_askLoveOrNotLayout, fragmentTitle, frameRating, itemsEmptyText,
                    itemsFastScroller, itemsFastScrollerThumb, itemsRecyclerView, itemsSearchBar,
                    binding_openGooglePlayLayout, progressLoadData);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
