/*
 * Binds the ringtone categories layout: an ad container, a search card with its text, a back icon,
 * a top bar with a title, and the categories list. It offers only the three-argument inflate, so
 * callers must always pass a parent, possibly null, and say whether to attach. bind checks the
 * seven child ids in order and throws a NullPointerException naming the first one missing.
 * Otherwise it builds the binding with the root cast to ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class RingtoneCategoriesBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final CardView searchCardView;
    @NonNull
    public final ImageView backToPreviousIcon;
    /**
     * Looked up under the items_search_bar id and typed as AppCompatTextView. A view of another
     * class with that id fails with ClassCastException in bind.
     */
    @NonNull
    public final AppCompatTextView searchBarText;
    @NonNull
    public final RecyclerView categoriesRecyclerView;
    /**
     * This top bar is typed as RelativeLayout, while the theme picker's top bar under linTopBar is
     * a LinearLayout; each binding casts to its own layout's type.
     */
    @NonNull
    public final RelativeLayout topBarLayout;
    @NonNull
    public final TextView titleText;

    private RingtoneCategoriesBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout adContainer,
            @NonNull CardView searchCardView,
            @NonNull ImageView backToPreviousIcon,
            @NonNull AppCompatTextView searchBarText,
            @NonNull RecyclerView categoriesRecyclerView,
            @NonNull RelativeLayout topBarLayout,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;

        this.adContainer = adContainer;
        this.searchCardView = searchCardView;
        this.backToPreviousIcon = backToPreviousIcon;
        this.searchBarText = searchBarText;
        this.categoriesRecyclerView = categoriesRecyclerView;
        this.topBarLayout = topBarLayout;
        this.titleText = titleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached so bind receives the layout root. A given parent supplies layout
     * parameters, and it must be non-null when attachToParent is true, because addView is called
     * on it.
     */
    @NonNull
    public static RingtoneCategoriesBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.fragment_ringtone_categories, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RingtoneCategoriesBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // The labeled block lets any failed lookup skip the constructor call. For instance, a
        // layout missing cardViewSearch exits right after the adContainer check, with id still
        // equal to cardViewSearch.
        missingId:
        {
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.cardViewSearch;
            CardView searchCardView = ViewBindings.findChildViewById(rootView, id);
            if (searchCardView == null) {
                break missingId;
            }
            
            id = R.id.imgBackToPrevious;
            ImageView backToPreviousIcon = ViewBindings.findChildViewById(rootView, id);
            if (backToPreviousIcon == null) {
                break missingId;
            }

            id = R.id.items_search_bar;
            AppCompatTextView searchBarText = ViewBindings.findChildViewById(rootView, id);
            if (searchBarText == null) {
                break missingId;
            }

            id = R.id.recycler_view_categories;
            RecyclerView categoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (categoriesRecyclerView == null) {
                break missingId;
            }

            id = R.id.relTopBar;
            RelativeLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (topBarLayout == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only after all seven lookups passed; the root cast is the last step that can
            // fail.
            return new RingtoneCategoriesBinding(
                    (ConstraintLayout) rootView,

                    adContainer,
                    searchCardView,
                    backToPreviousIcon,
                    searchBarText,
                    categoriesRecyclerView,
                    topBarLayout,
                    titleText
            );
        }
        // Only the first missing id is reported, even if later ones are also absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
