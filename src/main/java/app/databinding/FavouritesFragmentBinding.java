/*
 * Holds the favourites layout's root and six child views: a search card and its edit field, a
 * title and an empty-state text, a RecyclerView for items and a plain View named topLine. inflate
 * builds the view tree from the layout resource and passes it to bind, which checks each required
 * id in turn and throws on the first one absent. Once built, the holder does not change, because
 * every field is final and set only in the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class FavouritesFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView searchCard;

  @NonNull
  public final AppCompatTextView emptyText;

  @NonNull
  public final RecyclerView itemsRecycler;

  @NonNull
  public final AppCompatEditText searchBar;

  @NonNull
  public final View topLine;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters come in lookup order rather than field order. titleText and emptyText share a type,
   * so swapping them here or in the call below would still compile but bind the wrong views.
   */
  private FavouritesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView searchCard, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView emptyText, @NonNull RecyclerView itemsRecycler,
      @NonNull AppCompatEditText searchBar, @NonNull View topLine) {
    this.rootView = rootView;
    this.searchCard = searchCard;
    this.titleText = titleText;
    this.emptyText = emptyText;
    this.itemsRecycler = itemsRecycler;
    this.searchBar = searchBar;
    this.topLine = topLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavouritesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouritesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.fragment_favourites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavouritesFragmentBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so that a missing view can be named in the exception.
    int id;
    // If any lookup returns null, the break skips the constructor and leaves id holding that
    // view's id for the error message.
    missingId: {
      id = R.id.carViewDefaultSearch;
      CardView searchCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.fragmentTitle;
      AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.items_empty_text;
      AppCompatTextView emptyText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.items_recycler_view;
      RecyclerView itemsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      id = R.id.items_search_bar;
      AppCompatEditText searchBar = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.viewTopLine;
      // No cast is needed here because this field is typed as a plain View.
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      return new FavouritesFragmentBinding((ConstraintLayout) rootView, searchCard, titleText,
          emptyText, itemsRecycler, searchBar, topLine);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception
    // message shows a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
