/*
 * Inflates or wraps the phone-accounts fragment layout and exposes an AppCompatTextView and a
 * RecyclerView, both required. bind checks the text first and the list second, throws naming
 * whichever is absent first, and otherwise returns an instance whose fields are both non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class PhoneAccountsFragmentBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView itemsEmptyText;

  public final RecyclerView itemsRecyclerView;

  private PhoneAccountsFragmentBinding(ConstraintLayout rootView,
      AppCompatTextView itemsEmptyText, RecyclerView itemsRecyclerView) {
    this.rootView = rootView;
    this.itemsEmptyText = itemsEmptyText;
    this.itemsRecyclerView = itemsRecyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhoneAccountsFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhoneAccountsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned instead of the parent because attachToRoot is false. The
    // parent is added to only when attachToParent is true, and must then be non-null.
    View root = inflater.inflate(R.layout.fragment_phone_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneAccountsFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // The ids here use underscores while the fields use camelCase, so renaming a field does not
      // change which view is found.
      id = R.id.items_empty_text;
      AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (itemsEmptyText == null) {
        break missingId;
      }

      // id is reassigned before this lookup. If only the RecyclerView is absent, the message names
      // it rather than the empty-text view found above.
      id = R.id.items_recycler_view;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      return new PhoneAccountsFragmentBinding((ConstraintLayout) rootView, itemsEmptyText,
          itemsRecyclerView);
    }
    // Reached only through a break, so id is the id of the view that could not be found.
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
