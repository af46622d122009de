/*
 * Holds typed references to the two children of the suggestion-contacts layout, an
 * AppCompatTextView and a RecyclerView, under a ConstraintLayout root. inflate builds the tree and
 * hands it to bind, and bind either returns a fully populated binding or throws, naming the
 * missing id.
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

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class SuggestionContactsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemsEmptyText;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  private SuggestionContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemsEmptyText, @NonNull RecyclerView itemsRecyclerView) {
    this.rootView = rootView;
    this.itemsEmptyText = itemsEmptyText;
    this.itemsRecyclerView = itemsRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuggestionContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuggestionContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_suggestion_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestionContactsBinding bind(@NonNull View rootView) {
    int id;
    // If items_empty_text is missing, the second lookup is never tried, and the error reports only
    // that first id.
    missingId: {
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

      // The root cast happens only after both children were found; a non-ConstraintLayout root
      // throws ClassCastException here.
      return new SuggestionContactsBinding((ConstraintLayout) rootView, itemsEmptyText,
          itemsRecyclerView);
    }
    // For example, with the text view present but no RecyclerView, the message ends in
    // ":id/items_recycler_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
