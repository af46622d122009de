/*
 * Binds the fragment_theme_by_category layout and holds typed references to a button, a text view
 * and a recycler view beside the ConstraintLayout root. The inflate overloads inflate the layout
 * and hand the root to bind, which looks up all three children before building the object. Any
 * absent child aborts with an exception naming it.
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
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ThemeByCategoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnScrollToTop;

  @NonNull
  public final AppCompatTextView itemsEmptyText;

  @NonNull
  public final RecyclerView themeRecyclerView;

  private ThemeByCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnScrollToTop, @NonNull AppCompatTextView itemsEmptyText,
      @NonNull RecyclerView themeRecyclerView) {
    this.rootView = rootView;
    this.btnScrollToTop = btnScrollToTop;
    this.itemsEmptyText = itemsEmptyText;
    this.themeRecyclerView = themeRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeByCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeByCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent shape the root's layout params while
    // keeping the root detached until the explicit addView.
    View root = inflater.inflate(R.layout.fragment_theme_by_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeByCategoryBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.btnScrollToTop;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // A view found under this id but of another class fails with ClassCastException at this
      // assignment.
      MaterialButton btnScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      id = R.id.items_empty_text;
      AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (itemsEmptyText == null) {
        break missingId;
      }

      id = R.id.theme_recycler_view;
      RecyclerView themeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (themeRecyclerView == null) {
        break missingId;
      }

      return new ThemeByCategoryBinding((ConstraintLayout) rootView, btnScrollToTop,
          itemsEmptyText, themeRecyclerView);
    }
    // Only reached through break, so id still holds the failed lookup. With both the button and
    // the text absent, the message names btnScrollToTop, the first one checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
