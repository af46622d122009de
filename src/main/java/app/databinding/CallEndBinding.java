/*
 * Holds typed references to the views of the call-end layout so callers can reach each button,
 * card, image and text view without repeated lookups. Instances come only from bind, either called
 * directly on a view that is already inflated or reached through inflate, which first inflates
 * R.layout.activity_call_end. bind resolves all twenty-two child views in a fixed order and then
 * either returns a fully populated binding or throws. As a result, no field of a returned binding
 * is ever null. The root is kept private and handed out only through getRoot, typed as a
 * ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class CallEndBinding {
  /**
   * bind casts the view it receives to this type, so the top element of the layout must be a
   * ConstraintLayout or a subclass of it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout animatorContainer;

  @NonNull
  public final MaterialButton btnAddContact;

  @NonNull
  public final MaterialButton btnCallBack;

  @NonNull
  public final MaterialButton btnEditContact;

  /**
   * Filled from R.id.btn_sent_sms, whose snake_case resource name does not match this field's
   * name; a rename in the layout must keep that ID or this lookup fails.
   */
  @NonNull
  public final MaterialButton btnSentSms;

  @NonNull
  public final MaterialCardView cardAddContact;

  @NonNull
  public final MaterialCardView cardCallBack;

  @NonNull
  public final MaterialCardView cardEditContact;

  @NonNull
  public final MaterialCardView cardSentMessage;

  @NonNull
  public final FrameLayout frameProfile;

  @NonNull
  public final ImageView imgBlankProfile;

  @NonNull
  public final ImageView imgClose;

  /**
   * Typed as AvatarImageView, so the layout element with this ID must inflate as that class or a
   * subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final AvatarImageView imgContactIcon;

  @NonNull
  public final LinearLayout linGradientContainer;

  @NonNull
  public final TextView numberWithTypeLabel;

  @NonNull
  public final TextView txtAppName;

  @NonNull
  public final TextView txtCallEndStatus;

  /**
   * Declared as AppCompatTextView rather than plain TextView, so the view inflated for
   * txt_call_name_or_number must be an AppCompatTextView or bind fails on the cast.
   */
  @NonNull
  public final AppCompatTextView txtCallNameOrNumber;

  @NonNull
  public final TextView txtCallRegion;

  @NonNull
  public final TextView txtCallingTime;

  @NonNull
  public final TextView txtEndCallTime;

  /**
   * Private so that the only instances are those bind creates after every lookup has succeeded; it
   * just stores each reference it is given.
   */
  private CallEndBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull FrameLayout animatorContainer, @NonNull MaterialButton btnAddContact,
      @NonNull MaterialButton btnCallBack, @NonNull MaterialButton btnEditContact,
      @NonNull MaterialButton btnSentSms, @NonNull MaterialCardView cardAddContact,
      @NonNull MaterialCardView cardCallBack, @NonNull MaterialCardView cardEditContact,
      @NonNull MaterialCardView cardSentMessage, @NonNull FrameLayout frameProfile,
      @NonNull ImageView imgBlankProfile, @NonNull ImageView imgClose,
      @NonNull AvatarImageView imgContactIcon, @NonNull LinearLayout linGradientContainer,
      @NonNull TextView numberWithTypeLabel, @NonNull TextView txtAppName,
      @NonNull TextView txtCallEndStatus, @NonNull AppCompatTextView txtCallNameOrNumber,
      @NonNull TextView txtCallRegion, @NonNull TextView txtCallingTime,
      @NonNull TextView txtEndCallTime) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.animatorContainer = animatorContainer;
    this.btnAddContact = btnAddContact;
    this.btnCallBack = btnCallBack;
    this.btnEditContact = btnEditContact;
    this.btnSentSms = btnSentSms;
    this.cardAddContact = cardAddContact;
    this.cardCallBack = cardCallBack;
    this.cardEditContact = cardEditContact;
    this.cardSentMessage = cardSentMessage;
    this.frameProfile = frameProfile;
    this.imgBlankProfile = imgBlankProfile;
    this.imgClose = imgClose;
    this.imgContactIcon = imgContactIcon;
    this.linGradientContainer = linGradientContainer;
    this.numberWithTypeLabel = numberWithTypeLabel;
    this.txtAppName = txtAppName;
    this.txtCallEndStatus = txtCallEndStatus;
    this.txtCallNameOrNumber = txtCallNameOrNumber;
    this.txtCallRegion = txtCallRegion;
    this.txtCallingTime = txtCallingTime;
    this.txtEndCallTime = txtEndCallTime;
  }

  /**
   * Returns the same view that was passed to bind; every other field lives inside this tree, so
   * this is the object to attach or display.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the LayoutInflater has no container to turn layout_ attributes on
   * the root element into layout params.
   */
  @NonNull
  public static CallEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because with true the code calls
   * parent.addView directly.
   */
  @NonNull
  public static CallEndBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with a fixed false lets the inflater build layout params from the parent
    // without attaching the view, so bind always receives the detached root and attachment is
    // decided below.
    View root = inflater.inflate(R.layout.activity_call_end, parent, false);
    // addView appends the root after parent's existing children, using the layout params the
    // inflater built from parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these IDs, whether it was inflated by this class or
   * elsewhere. If a view with a given ID exists but has another type, the cast throws
   * ClassCastException instead of the missing-view exception below.
   */
  @NonNull
  public static CallEndBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // break missingId leaves this block, skipping the return, and jumps to the error lines with id
    // still holding the lookup that failed.
    missingId: {
      // id is reassigned before each lookup so that a failed check leaves it naming the view just
      // searched. For example, if adContainer is found but animatorContainer is not, the block
      // exits with id equal to R.id.animatorContainer, and the exception names that resource.
      id = R.id.adContainer;
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.animatorContainer;
      FrameLayout animatorContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (animatorContainer == null) {
        break missingId;
      }

      id = R.id.btnAddContact;
      MaterialButton btnAddContact = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btnCallBack;
      MaterialButton btnCallBack = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCallBack == null) {
        break missingId;
      }

      id = R.id.btnEditContact;
      MaterialButton btnEditContact = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnEditContact == null) {
        break missingId;
      }

      id = R.id.btn_sent_sms;
      MaterialButton btnSentSms = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSentSms == null) {
        break missingId;
      }

      id = R.id.cardAddContact;
      MaterialCardView cardAddContact = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardAddContact == null) {
        break missingId;
      }

      id = R.id.cardCallBack;
      MaterialCardView cardCallBack = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardCallBack == null) {
        break missingId;
      }

      id = R.id.cardEditContact;
      MaterialCardView cardEditContact = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardEditContact == null) {
        break missingId;
      }

      id = R.id.cardSentMessage;
      MaterialCardView cardSentMessage = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardSentMessage == null) {
        break missingId;
      }

      id = R.id.frameProfile;
      FrameLayout frameProfile = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameProfile == null) {
        break missingId;
      }

      id = R.id.imgBlankProfile;
      ImageView imgBlankProfile = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgBlankProfile == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgContactIcon;
      AvatarImageView imgContactIcon = (AvatarImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgContactIcon == null) {
        break missingId;
      }

      id = R.id.linGradientContainer;
      LinearLayout linGradientContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linGradientContainer == null) {
        break missingId;
      }

      id = R.id.numberWithTypeLabel;
      TextView numberWithTypeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (numberWithTypeLabel == null) {
        break missingId;
      }

      id = R.id.txtAppName;
      TextView txtAppName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txtCallEndStatus;
      TextView txtCallEndStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCallEndStatus == null) {
        break missingId;
      }

      // The ID uses snake_case while the field is txtCallNameOrNumber; the layout must keep this
      // exact resource name.
      id = R.id.txt_call_name_or_number;
      AppCompatTextView txtCallNameOrNumber = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCallNameOrNumber == null) {
        break missingId;
      }

      id = R.id.txt_call_region;
      TextView txtCallRegion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCallRegion == null) {
        break missingId;
      }

      id = R.id.txtCallingTime;
      TextView txtCallingTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCallingTime == null) {
        break missingId;
      }

      id = R.id.txtEndCallTime;
      TextView txtEndCallTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtEndCallTime == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups have succeeded. The root cast runs last, so a
      // root of the wrong type fails here even though all children were found.
      return new CallEndBinding((ConstraintLayout) rootView, adContainer, animatorContainer,
          btnAddContact, btnCallBack, btnEditContact, btnSentSms, cardAddContact, cardCallBack,
          cardEditContact, cardSentMessage, frameProfile, imgBlankProfile, imgClose, imgContactIcon,
          linGradientContainer, numberWithTypeLabel, txtAppName, txtCallEndStatus,
          txtCallNameOrNumber, txtCallRegion, txtCallingTime, txtEndCallTime);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // shows which layout element could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first view that is absent in lookup order is reported, even when later ones are
    // also absent, and the caller never gets a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
