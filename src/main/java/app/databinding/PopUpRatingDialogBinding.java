/*
 * Binds the rating pop-up layout, whose root is a RelativeLayout, and exposes seventeen child
 * views. They are a dialog card, emoji and hand images, a description text, a positive button
 * text, a click-area layout, a LinearLayout named adsBanner, and five numbered star check boxes,
 * each paired with a RippleBackground of the same number. inflate builds the tree from its layout
 * resource and passes it to bind. bind looks up all seventeen ids and throws if any one is absent,
 * so a holder exists only when every view was found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.skyfishjy.library.RippleBackground;

public final class PopUpRatingDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout adsBanner;

  /**
   * clickArea has the same type as the root, RelativeLayout, but it is a separate child found by
   * its own id.
   */
  @NonNull
  public final RelativeLayout clickArea;

  @NonNull
  public final CardView dialogCard;

  @NonNull
  public final ImageView emojiRating;

  @NonNull
  public final ImageView handPoint;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView positiveButton;

  /**
   * The five star check boxes are separate fields, not an array. Star N is matched with
   * starNRipple only by name, and nothing in this class links them.
   */
  @NonNull
  public final AppCompatCheckBox star1Check;

  @NonNull
  public final AppCompatCheckBox star2Check;

  @NonNull
  public final AppCompatCheckBox star3Check;

  @NonNull
  public final AppCompatCheckBox star4Check;

  @NonNull
  public final AppCompatCheckBox star5Check;

  /**
   * Each ripple field is typed as RippleBackground, so the layout must declare that class at these
   * ids or the cast in bind fails.
   */
  @NonNull
  public final RippleBackground star1Ripple;

  @NonNull
  public final RippleBackground star2Ripple;

  @NonNull
  public final RippleBackground star3Ripple;

  @NonNull
  public final RippleBackground star4Ripple;

  @NonNull
  public final RippleBackground star5Ripple;

  /**
   * The eighteen parameters come in field order, while bind finds the views in a different order.
   * Five check boxes, five ripples and two each of ImageView and TextView share types, so a
   * misplaced argument would compile and bind the wrong view.
   */
  private PopUpRatingDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout adsBanner, @NonNull RelativeLayout clickArea,
      @NonNull CardView dialogCard, @NonNull ImageView emojiRating, @NonNull ImageView handPoint,
      @NonNull TextView description, @NonNull TextView positiveButton,
      @NonNull AppCompatCheckBox star1Check, @NonNull AppCompatCheckBox star2Check,
      @NonNull AppCompatCheckBox star3Check, @NonNull AppCompatCheckBox star4Check,
      @NonNull AppCompatCheckBox star5Check, @NonNull RippleBackground star1Ripple,
      @NonNull RippleBackground star2Ripple, @NonNull RippleBackground star3Ripple,
      @NonNull RippleBackground star4Ripple, @NonNull RippleBackground star5Ripple) {
    this.rootView = rootView;
    this.adsBanner = adsBanner;
    this.clickArea = clickArea;
    this.dialogCard = dialogCard;
    this.emojiRating = emojiRating;
    this.handPoint = handPoint;
    this.description = description;
    this.positiveButton = positiveButton;
    this.star1Check = star1Check;
    this.star2Check = star2Check;
    this.star3Check = star3Check;
    this.star4Check = star4Check;
    this.star5Check = star5Check;
    this.star1Ripple = star1Ripple;
    this.star2Ripple = star2Ripple;
    this.star3Ripple = star3Ripple;
    this.star4Ripple = star4Ripple;
    this.star5Ripple = star5Ripple;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopUpRatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopUpRatingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is then called on it
    // directly.
    View root = inflater.inflate(R.layout.pop_up_rating_dlg_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopUpRatingDialogBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so that a missing view can be named in the exception.
    int id;
    // Lookups run in alphabetical order of the id names, from btnPositive to textDesc. When
    // several views are missing, the message names whichever comes first in that order.
    missingId: {
      id = R.id.btnPositive;
      TextView positiveButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.cardViewDialog;
      CardView dialogCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (dialogCard == null) {
        break missingId;
      }

      // A missing view stops the search at once, so later ids are not checked. Adding one missing
      // view can therefore reveal another on the next run.
      id = R.id.chkStar1;
      AppCompatCheckBox star1Check = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (star1Check == null) {
        break missingId;
      }

      id = R.id.chkStar2;
      AppCompatCheckBox star2Check = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (star2Check == null) {
        break missingId;
      }

      id = R.id.chkStar3;
      AppCompatCheckBox star3Check = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (star3Check == null) {
        break missingId;
      }

      id = R.id.chkStar4;
      AppCompatCheckBox star4Check = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (star4Check == null) {
        break missingId;
      }

      id = R.id.chkStar5;
      AppCompatCheckBox star5Check = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (star5Check == null) {
        break missingId;
      }

      id = R.id.imgEmojiRating;
      ImageView emojiRating = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (emojiRating == null) {
        break missingId;
      }

      id = R.id.imgHandPoint;
      ImageView handPoint = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (handPoint == null) {
        break missingId;
      }

      id = R.id.linearAdsBanner;
      LinearLayout adsBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adsBanner == null) {
        break missingId;
      }

      id = R.id.relClick;
      RelativeLayout clickArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.rippleStar1;
      RippleBackground star1Ripple = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (star1Ripple == null) {
        break missingId;
      }

      id = R.id.rippleStar2;
      RippleBackground star2Ripple = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (star2Ripple == null) {
        break missingId;
      }

      id = R.id.rippleStar3;
      RippleBackground star3Ripple = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (star3Ripple == null) {
        break missingId;
      }

      id = R.id.rippleStar4;
      RippleBackground star4Ripple = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (star4Ripple == null) {
        break missingId;
      }

      id = R.id.rippleStar5;
      RippleBackground star5Ripple = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (star5Ripple == null) {
        break missingId;
      }

      id = R.id.textDesc;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all seventeen lookups succeed; any other
      // root type throws ClassCastException here.
      return new PopUpRatingDialogBinding((RelativeLayout) rootView, adsBanner, clickArea,
          dialogCard, emojiRating, handPoint, description, positiveButton, star1Check, star2Check,
          star3Check, star4Check, star5Check, star1Ripple, star2Ripple, star3Ripple, star4Ripple,
          star5Ripple);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
