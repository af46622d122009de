/*
 * Holds typed references to the set-item-to-contacts layout: ten children found by id plus the
 * LinearLayout root, which is also exposed a second time as a public field. The inflate overloads
 * create the tree and delegate to bind. bind checks each id in a fixed order and builds the
 * binding only once every lookup has succeeded. A missing id stops the walk and raises
 * NullPointerException carrying that id's resource name, so callers never receive a partly filled
 * binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class SetItemToContactsFragmentBinding {
  /**
   * Returned by getRoot. This is the same object that bind also stores in the public rootLayout
   * field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final MaterialButton btnSetItemToChooseContacts;

  @NonNull
  public final CardView cardViewSearch;

  /**
   * Not a looked-up child: bind assigns the root view itself here, so this field and getRoot()
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final AppCompatTextView itemsEmptyText;

  @NonNull
  public final AppCompatEditText itemsSearchBar;

  @NonNull
  public final LinearLayout linContent;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView recyclerSpecificContacts;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so instances come only from bind, after all ten children were found and the root was
   * cast.
   */
  private SetItemToContactsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull MaterialButton btnSetItemToChooseContacts,
      @NonNull CardView cardViewSearch, @NonNull LinearLayout rootLayout,
      @NonNull ImageView imgClose, @NonNull AppCompatTextView itemsEmptyText,
      @NonNull AppCompatEditText itemsSearchBar, @NonNull LinearLayout linContent,
      @NonNull ProgressBar loadingProgress, @NonNull RecyclerView recyclerSpecificContacts,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnSetItemToChooseContacts = btnSetItemToChooseContacts;
    this.cardViewSearch = cardViewSearch;
    this.rootLayout = rootLayout;
    this.imgClose = imgClose;
    this.itemsEmptyText = itemsEmptyText;
    this.itemsSearchBar = itemsSearchBar;
    this.linContent = linContent;
    this.loadingProgress = loadingProgress;
    this.recyclerSpecificContacts = recyclerSpecificContacts;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetItemToContactsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent and no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetItemToContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater only uses the parent for layout params. The add
    // happens in the next step and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_set_item_to_contacts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetItemToContactsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every failed check breaks to the throw after this block, with id still set to the view being
    // sought. The return inside is reached only if all checks pass.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnSetItemToChooseContacts;
      // The found view is cast to MaterialButton on assignment. A view of another class under this
      // id throws ClassCastException, not the missing-id exception.
      MaterialButton btnSetItemToChooseContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnSetItemToChooseContacts == null) {
        break missingId;
      }

      id = R.id.cardViewSearch;
      // CardView here is the androidx class. The view under this id must be that class or a
      // subclass for the implicit cast to succeed.
      CardView cardViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSearch == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only below the
      // root and would not match the root's own id. This cast sits between lookups, so a root that
      // is not a LinearLayout throws ClassCastException before imgClose is even sought.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.items_empty_text;
      AppCompatTextView itemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (itemsEmptyText == null) {
        break missingId;
      }

      id = R.id.items_search_bar;
      AppCompatEditText itemsSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (itemsSearchBar == null) {
        break missingId;
      }

      id = R.id.linContent;
      LinearLayout linContent = ViewBindings.findChildViewById(rootView, id);
      if (linContent == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.recyclerSpecificContacts;
      RecyclerView recyclerSpecificContacts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSpecificContacts == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // This cast repeats the one made for rootLayout on the same object, so it cannot fail once
      // that one passed.
      return new SetItemToContactsFragmentBinding((LinearLayout) rootView, adContainer,
          btnSetItemToChooseContacts, cardViewSearch, rootLayout, imgClose, itemsEmptyText,
          itemsSearchBar, linContent, loadingProgress, recyclerSpecificContacts, txtTitle);
    }
    // For example, with the first three children present and no imgClose, id is R.id.imgClose here
    // and the message ends in ":id/imgClose".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
