/*
 * Holds typed references to five child views of the search-ringtone layout, under a
 * ConstraintLayout root. inflate creates the tree and delegates to bind, which can also wrap a
 * root inflated elsewhere. bind resolves the children in declaration order and throws on the first
 * one that is absent, so a returned binding never holds a null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class SearchRingtoneBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBackToPrevious;

  @NonNull
  public final AppCompatTextView itemsEmptyText;

  @NonNull
  public final AppCompatEditText itemsSearchBar;

  @NonNull
  public final RecyclerView recyclerViewRingtones;

  @NonNull
  public final RelativeLayout relTopBar;

  private SearchRingtoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBackToPrevious, @NonNull AppCompatTextView itemsEmptyText,
      @NonNull AppCompatEditText itemsSearchBar, @NonNull RecyclerView recyclerViewRingtones,
      @NonNull RelativeLayout relTopBar) {
    this.rootView = rootView;
    this.imgBackToPrevious = imgBackToPrevious;
    this.itemsEmptyText = itemsEmptyText;
    this.itemsSearchBar = itemsSearchBar;
    this.recyclerViewRingtones = recyclerViewRingtones;
    this.relTopBar = relTopBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchRingtoneBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes no parent, so the root is returned detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchRingtoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root by itself. Passing attachToParent true with a null parent
    // fails in addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_search_ringtone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchRingtoneBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and falls
    // through to the throw. Because id is updated before every lookup, it records which one
    // failed.
    missingId: {
      id = R.id.imgBackToPrevious;
      ImageView imgBackToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imgBackToPrevious == null) {
        break missingId;
      }

      // The snake_case id items_empty_text backs the camelCase field itemsEmptyText. The lookup
      // goes by id alone, so only the id has to match the layout.
      id = R.id.items_empty_text;
      AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (itemsEmptyText == null) {
        break missingId;
      }

      id = R.id.items_search_bar;
      // findChildViewById returns whatever view carries the id, and this assignment casts it. A
      // view of another class under this id therefore throws ClassCastException instead of taking
      // the missing-id path.
      AppCompatEditText itemsSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (itemsSearchBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewRingtones;
      RecyclerView recyclerViewRingtones = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRingtones == null) {
        break missingId;
      }

      id = R.id.relTopBar;
      RelativeLayout relTopBar = ViewBindings.findChildViewById(rootView, id);
      if (relTopBar == null) {
        break missingId;
      }

      return new SearchRingtoneBinding((ConstraintLayout) rootView, imgBackToPrevious,
          itemsEmptyText, itemsSearchBar, recyclerViewRingtones, relTopBar);
    }
    // getResourceName gives the full package:type/entry form. If only the top bar is absent, for
    // instance, the message ends in ":id/relTopBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
