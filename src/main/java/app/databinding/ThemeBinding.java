/*
 * Holds typed references to twenty-five child views of the theme layout, under a ConstraintLayout
 * root: frames, image views, text views, material buttons and cards, two RippleBackground views
 * and a RelativeLayout. The inflate overloads create the tree and forward it to bind, which can
 * also be called on a root inflated elsewhere. bind resolves every id in field order and builds
 * the binding only after all twenty-five are found. The first missing id stops the process with an
 * exception naming it. Adding a view means touching four places: the field, the constructor
 * parameter and assignment, the lookup, and the constructor call in bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.skyfishjy.library.RippleBackground;

import androidx.viewbinding.ViewBindings;

public final class ThemeBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view that was handed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView btnChooseContacts;

  @NonNull
  public final ImageView btnSetAsWallpaper;

  @NonNull
  public final MaterialButton btnSetCallerShowCsp;

  @NonNull
  public final MaterialButton btnUnlock;

  @NonNull
  public final MaterialCardView cardChooseContacts;

  @NonNull
  public final MaterialCardView cardSetAsWallpaper;

  @NonNull
  public final MaterialCardView cardSetCallerShow;

  @NonNull
  public final LinearLayout frameCallerBg;

  @NonNull
  public final LinearLayout frameFlash;

  @NonNull
  public final LinearLayout frameInCallBg;

  @NonNull
  public final LinearLayout framePremium;

  @NonNull
  public final ImageView imgCallerBgPreview;

  @NonNull
  public final ImageView imgFlashLED;

  @NonNull
  public final ImageView imgInCallUI;

  @NonNull
  public final ImageView imgThemePremium;

  @NonNull
  public final FrameLayout loadingSpinner;

  @NonNull
  public final RelativeLayout relCommonCallerShowAndWallpaper;

  /**
   * Both ripple fields use the RippleBackground class imported from a separate library, so that
   * library must be present for this binding to compile and for bind's casts to succeed.
   */
  @NonNull
  public final RippleBackground ripplePremiumUpgrade;

  @NonNull
  public final RippleBackground rippleThemePreview;

  @NonNull
  public final FrameLayout themePlayerContainer;

  @NonNull
  public final TextView txtFlashLEDText;

  @NonNull
  public final TextView txtInCallUI;

  @NonNull
  public final TextView txtPreviewText;

  @NonNull
  public final TextView txtThemePremium;

  /**
   * Private and reached only from bind. The twenty-five arguments arrive in field order, each
   * already checked to be non-null.
   */
  private ThemeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull ImageView btnChooseContacts, @NonNull ImageView btnSetAsWallpaper,
      @NonNull MaterialButton btnSetCallerShowCsp, @NonNull MaterialButton btnUnlock,
      @NonNull MaterialCardView cardChooseContacts, @NonNull MaterialCardView cardSetAsWallpaper,
      @NonNull MaterialCardView cardSetCallerShow, @NonNull LinearLayout frameCallerBg,
      @NonNull LinearLayout frameFlash, @NonNull LinearLayout frameInCallBg,
      @NonNull LinearLayout framePremium, @NonNull ImageView imgCallerBgPreview,
      @NonNull ImageView imgFlashLED, @NonNull ImageView imgInCallUI,
      @NonNull ImageView imgThemePremium, @NonNull FrameLayout loadingSpinner,
      @NonNull RelativeLayout relCommonCallerShowAndWallpaper,
      @NonNull RippleBackground ripplePremiumUpgrade, @NonNull RippleBackground rippleThemePreview,
      @NonNull FrameLayout themePlayerContainer, @NonNull TextView txtFlashLEDText,
      @NonNull TextView txtInCallUI, @NonNull TextView txtPreviewText,
      @NonNull TextView txtThemePremium) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnChooseContacts = btnChooseContacts;
    this.btnSetAsWallpaper = btnSetAsWallpaper;
    this.btnSetCallerShowCsp = btnSetCallerShowCsp;
    this.btnUnlock = btnUnlock;
    this.cardChooseContacts = cardChooseContacts;
    this.cardSetAsWallpaper = cardSetAsWallpaper;
    this.cardSetCallerShow = cardSetCallerShow;
    this.frameCallerBg = frameCallerBg;
    this.frameFlash = frameFlash;
    this.frameInCallBg = frameInCallBg;
    this.framePremium = framePremium;
    this.imgCallerBgPreview = imgCallerBgPreview;
    this.imgFlashLED = imgFlashLED;
    this.imgInCallUI = imgInCallUI;
    this.imgThemePremium = imgThemePremium;
    this.loadingSpinner = loadingSpinner;
    this.relCommonCallerShowAndWallpaper = relCommonCallerShowAndWallpaper;
    this.ripplePremiumUpgrade = ripplePremiumUpgrade;
    this.rippleThemePreview = rippleThemePreview;
    this.themePlayerContainer = themePlayerContainer;
    this.txtFlashLEDText = txtFlashLEDText;
    this.txtInCallUI = txtInCallUI;
    this.txtPreviewText = txtPreviewText;
    this.txtThemePremium = txtThemePremium;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root is detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build suitable layout params. attachToParent
    // true then requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so a break out of this labelled block leaves it
    // pointing at the view that was not found. Nothing found so far is kept.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnChooseContacts;
      ImageView btnChooseContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseContacts == null) {
        break missingId;
      }

      id = R.id.btnSetAsWallpaper;
      ImageView btnSetAsWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnSetAsWallpaper == null) {
        break missingId;
      }

      // btnSetCallerShowCsp and btnUnlock are MaterialButtons, while the two btn fields before
      // them are ImageViews. Each assignment casts the found view to its declared type and throws
      // ClassCastException on a mismatch.
      id = R.id.btnSetCallerShowCsp;
      MaterialButton btnSetCallerShowCsp = ViewBindings.findChildViewById(rootView, id);
      if (btnSetCallerShowCsp == null) {
        break missingId;
      }

      id = R.id.btnUnlock;
      MaterialButton btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      // The three card lookups expect MaterialCardView. A plain androidx CardView under one of
      // these ids would fail the cast.
      id = R.id.cardChooseContacts;
      MaterialCardView cardChooseContacts = ViewBindings.findChildViewById(rootView, id);
      if (cardChooseContacts == null) {
        break missingId;
      }

      id = R.id.cardSetAsWallpaper;
      MaterialCardView cardSetAsWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (cardSetAsWallpaper == null) {
        break missingId;
      }

      id = R.id.cardSetCallerShow;
      MaterialCardView cardSetCallerShow = ViewBindings.findChildViewById(rootView, id);
      if (cardSetCallerShow == null) {
        break missingId;
      }

      id = R.id.frameCallerBg;
      LinearLayout frameCallerBg = ViewBindings.findChildViewById(rootView, id);
      if (frameCallerBg == null) {
        break missingId;
      }

      id = R.id.frameFlash;
      LinearLayout frameFlash = ViewBindings.findChildViewById(rootView, id);
      if (frameFlash == null) {
        break missingId;
      }

      // The snake_case id frame_in_call_bg backs the camelCase field frameInCallBg. The lookup
      // depends only on the id.
      id = R.id.frame_in_call_bg;
      LinearLayout frameInCallBg = ViewBindings.findChildViewById(rootView, id);
      if (frameInCallBg == null) {
        break missingId;
      }

      id = R.id.framePremium;
      LinearLayout framePremium = ViewBindings.findChildViewById(rootView, id);
      if (framePremium == null) {
        break missingId;
      }

      id = R.id.imgCallerBgPreview;
      ImageView imgCallerBgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgCallerBgPreview == null) {
        break missingId;
      }

      id = R.id.imgFlashLED;
      ImageView imgFlashLED = ViewBindings.findChildViewById(rootView, id);
      if (imgFlashLED == null) {
        break missingId;
      }

      id = R.id.imgInCallUI;
      ImageView imgInCallUI = ViewBindings.findChildViewById(rootView, id);
      if (imgInCallUI == null) {
        break missingId;
      }

      id = R.id.imgThemePremium;
      ImageView imgThemePremium = ViewBindings.findChildViewById(rootView, id);
      if (imgThemePremium == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      FrameLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // Another snake_case id, mapped to the field relCommonCallerShowAndWallpaper.
      id = R.id.rel_common_caller_show_and_wallpaper;
      RelativeLayout relCommonCallerShowAndWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (relCommonCallerShowAndWallpaper == null) {
        break missingId;
      }

      id = R.id.ripplePremiumUpgrade;
      // The cast to RippleBackground happens here. A view of a different class with this id throws
      // ClassCastException instead of taking the missing-id path.
      RippleBackground ripplePremiumUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (ripplePremiumUpgrade == null) {
        break missingId;
      }

      id = R.id.rippleThemePreview;
      RippleBackground rippleThemePreview = ViewBindings.findChildViewById(rootView, id);
      if (rippleThemePreview == null) {
        break missingId;
      }

      id = R.id.themePlayerContainer;
      FrameLayout themePlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (themePlayerContainer == null) {
        break missingId;
      }

      id = R.id.txtFlashLEDText;
      TextView txtFlashLEDText = ViewBindings.findChildViewById(rootView, id);
      if (txtFlashLEDText == null) {
        break missingId;
      }

      id = R.id.txtInCallUI;
      TextView txtInCallUI = ViewBindings.findChildViewById(rootView, id);
      if (txtInCallUI == null) {
        break missingId;
      }

      id = R.id.txtPreviewText;
      TextView txtPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewText == null) {
        break missingId;
      }

      // Final lookup: a missing txtThemePremium still aborts after the other twenty-four views
      // were found.
      id = R.id.txtThemePremium;
      TextView txtThemePremium = ViewBindings.findChildViewById(rootView, id);
      if (txtThemePremium == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout is detected only when
      // every child id resolved.
      return new ThemeBinding((ConstraintLayout) rootView, adContainer, btnChooseContacts,
          btnSetAsWallpaper, btnSetCallerShowCsp, btnUnlock, cardChooseContacts, cardSetAsWallpaper,
          cardSetCallerShow, frameCallerBg, frameFlash, frameInCallBg, framePremium,
          imgCallerBgPreview, imgFlashLED, imgInCallUI, imgThemePremium, loadingSpinner,
          relCommonCallerShowAndWallpaper, ripplePremiumUpgrade, rippleThemePreview,
          themePlayerContainer, txtFlashLEDText, txtInCallUI, txtPreviewText, txtThemePremium);
    }
    // For example, if the first nine views exist but frameFlash does not, id is R.id.frameFlash
    // here and the message ends in ":id/frameFlash".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
