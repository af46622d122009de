/*
 * Holds typed references to eight child views of the similar-ringtones layout, among them a
 * ViewPager2 and a bottom RelativeLayout, under a ConstraintLayout root. inflate builds the tree
 * and passes it to bind; bind can also wrap a root inflated by other means. bind resolves the ids
 * one after another, and a single missing id aborts the whole binding with an exception naming it.
 * A returned instance therefore always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class SimilarRingtonesNavBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView btnDownloadRingtone;

  @NonNull
  public final MaterialButton btnSetRingtoneForAll;

  @NonNull
  public final ImageView btnSetRingtoneForChooseContacts;

  @NonNull
  public final ImageView imgBackToPrevious;

  /**
   * Typed as RelativeLayout. Whatever view carries this id must be a RelativeLayout or a subclass,
   * or bind throws ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final RelativeLayout linBottomRingtoneOperationMenu;

  @NonNull
  public final LinearLayout linTopBar;

  /**
   * ViewPager2 is the androidx class, so the view under this id must be an instance of it for bind
   * to succeed.
   */
  @NonNull
  public final ViewPager2 viewPagerRingtones;

  /**
   * Private and called only from bind, once all eight lookups returned non-null views.
   */
  private SimilarRingtonesNavBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull ImageView btnDownloadRingtone,
      @NonNull MaterialButton btnSetRingtoneForAll,
      @NonNull ImageView btnSetRingtoneForChooseContacts, @NonNull ImageView imgBackToPrevious,
      @NonNull RelativeLayout linBottomRingtoneOperationMenu, @NonNull LinearLayout linTopBar,
      @NonNull ViewPager2 viewPagerRingtones) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnDownloadRingtone = btnDownloadRingtone;
    this.btnSetRingtoneForAll = btnSetRingtoneForAll;
    this.btnSetRingtoneForChooseContacts = btnSetRingtoneForChooseContacts;
    this.imgBackToPrevious = imgBackToPrevious;
    this.linBottomRingtoneOperationMenu = linBottomRingtoneOperationMenu;
    this.linTopBar = linTopBar;
    this.viewPagerRingtones = viewPagerRingtones;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimilarRingtonesNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is returned unattached and without layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimilarRingtonesNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. Attaching happens through
    // addView, which fails with NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_similar_ringtones_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimilarRingtonesNavBinding bind(@NonNull View rootView) {
    int id;
    // The eight lookups run in field order, each assigning id first. When several views are
    // missing, the message names the earliest one in this order.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnDownloadRingtone;
      ImageView btnDownloadRingtone = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadRingtone == null) {
        break missingId;
      }

      id = R.id.btnSetRingtoneForAll;
      // btnSetRingtoneForAll is a MaterialButton, while the other two btn fields are ImageViews.
      // Each assignment casts to its own declared type.
      MaterialButton btnSetRingtoneForAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSetRingtoneForAll == null) {
        break missingId;
      }

      id = R.id.btnSetRingtoneForChooseContacts;
      ImageView btnSetRingtoneForChooseContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnSetRingtoneForChooseContacts == null) {
        break missingId;
      }

      id = R.id.imgBackToPrevious;
      ImageView imgBackToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imgBackToPrevious == null) {
        break missingId;
      }

      id = R.id.linBottomRingtoneOperationMenu;
      RelativeLayout linBottomRingtoneOperationMenu = ViewBindings.findChildViewById(rootView, id);
      if (linBottomRingtoneOperationMenu == null) {
        break missingId;
      }

      id = R.id.linTopBar;
      LinearLayout linTopBar = ViewBindings.findChildViewById(rootView, id);
      if (linTopBar == null) {
        break missingId;
      }

      id = R.id.viewPagerRingtones;
      // Last lookup. Only after it succeeds is the binding built, so a missing view pager still
      // discards the seven views already found.
      ViewPager2 viewPagerRingtones = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerRingtones == null) {
        break missingId;
      }

      // The root is cast only now, after every child was found. A non-ConstraintLayout root
      // therefore surfaces as ClassCastException only when all ids are present.
      return new SimilarRingtonesNavBinding((ConstraintLayout) rootView, adContainer,
          btnDownloadRingtone, btnSetRingtoneForAll, btnSetRingtoneForChooseContacts,
          imgBackToPrevious, linBottomRingtoneOperationMenu, linTopBar, viewPagerRingtones);
    }
    // id is the one whose lookup returned null; getResourceName turns it into package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
