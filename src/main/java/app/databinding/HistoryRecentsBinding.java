/*
 * Binds the recents history layout's root ConstraintLayout together with an empty-state text view
 * and an items RecyclerView. inflate builds the tree from its layout resource and delegates to
 * bind. bind looks up both children and throws a NullPointerException naming the first one
 * missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class HistoryRecentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView emptyText;

  @NonNull
  public final RecyclerView itemsRecycler;

  private HistoryRecentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView emptyText, @NonNull RecyclerView itemsRecycler) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.itemsRecycler = itemsRecycler;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryRecentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryRecentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView means a null parent is allowed only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_history_recents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryRecentsBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so that a missing view can be named in the exception.
    int id;
    missingId: {
      // These id names are the same ones the favourites binding looks up, but each binding
      // searches only under the root view it is given.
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new HistoryRecentsBinding((ConstraintLayout) rootView, emptyText, itemsRecycler);
    }
    // This line is reached only through a break, so id holds the id of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
