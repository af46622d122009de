/*
 * Holds typed references to the views of the bottom_dialog_settings layout, so callers can reach
 * them without repeated id lookups. inflate builds the view tree from
 * R.layout.bottom_dialog_settings, optionally adds it to a parent, and hands the root to bind.
 * bind looks up each required child by id and stops at the first one that is absent; otherwise it
 * passes all of them to the private constructor. Because only bind calls that constructor, every
 * public field of a returned instance refers to a view that was actually found. getRoot returns
 * the RelativeLayout the tree was built on.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding for the {@code bottom_dialog_settings} layout.
 */
@SuppressWarnings("unused")
public final class BottomDialogSettingsBinding {
  /**
   * The card fields below, like the rel, img and other view fields, are each set once from a
   * lookup that bind has already checked for null. That check is what makes the NonNull marks
   * hold.
   */
  @NonNull
  public final MaterialCardView cardDarkMode;

  @NonNull
  public final MaterialCardView cardFlashAlert;

  @NonNull
  public final MaterialCardView cardLightMode;

  @NonNull
  public final MaterialCardView cardMustReadOppo;

  @NonNull
  public final MaterialCardView cardMustReadSamsung;

  @NonNull
  public final MaterialCardView cardPremium;

  @NonNull
  public final MaterialCardView cardRateUs;

  @NonNull
  public final MaterialCardView cardResetDefault;

  @NonNull
  public final MaterialCardView cardResetDefaultWallpaper;

  @NonNull
  public final MaterialCardView cardSystemMode;

  @NonNull
  public final MaterialCardView cardUMP;

  /**
   * Private handle on the root, returned by getRoot. It is the same object as the public
   * rootLayout field, because bind casts the one root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * fragmentTitle is declared as AppCompatTextView, while txtVersion is a plain TextView. The
   * declared class is what the lookup casts to, so a change of widget class for either id in the
   * layout must be mirrored here.
   */
  @NonNull
  public final AppCompatTextView fragmentTitle;

  @NonNull
  public final ImageView imgDarkModeSelected;

  @NonNull
  public final ImageView imgLightModeSelected;

  @NonNull
  public final ImageView imgMustReadOppoNext;

  @NonNull
  public final ImageView imgMustReadSamsungNext;

  @NonNull
  public final ImageView imgPremiumNext;

  @NonNull
  public final ImageView imgSystemModeSelected;

  @NonNull
  public final ImageView imgUMPNext;

  @NonNull
  public final FrameLayout loadingSpinner;

  @NonNull
  public final RelativeLayout relDarkMode;

  @NonNull
  public final RelativeLayout relFlashAlert;

  @NonNull
  public final RelativeLayout relLightMode;

  @NonNull
  public final RelativeLayout relMustReadOppo;

  @NonNull
  public final RelativeLayout relMustReadSamsung;

  @NonNull
  public final RelativeLayout relPremiumZon;

  @NonNull
  public final RelativeLayout relRateUs;

  @NonNull
  public final RelativeLayout relResetDefault;

  @NonNull
  public final RelativeLayout relResetDefaultWallpaper;

  @NonNull
  public final RelativeLayout relSystemMode;

  @NonNull
  public final RelativeLayout relTopBar;

  @NonNull
  public final RelativeLayout relUMP;

  @NonNull
  public final IconButton settingsClose;

  @NonNull
  public final SwitchMaterial switchFlashAlerts;

  @NonNull
  public final TextView txtVersion;

  /**
   * Only bind calls this, after checking every argument for null. The constructor just copies the
   * references and validates nothing itself.
   */
  private BottomDialogSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView cardDarkMode, @NonNull MaterialCardView cardFlashAlert,
      @NonNull MaterialCardView cardLightMode, @NonNull MaterialCardView cardMustReadOppo,
      @NonNull MaterialCardView cardMustReadSamsung, @NonNull MaterialCardView cardPremium,
      @NonNull MaterialCardView cardRateUs, @NonNull MaterialCardView cardResetDefault,
      @NonNull MaterialCardView cardResetDefaultWallpaper,
      @NonNull MaterialCardView cardSystemMode, @NonNull MaterialCardView cardUMP,
      @NonNull RelativeLayout rootLayout, @NonNull AppCompatTextView fragmentTitle,
      @NonNull ImageView imgDarkModeSelected, @NonNull ImageView imgLightModeSelected,
      @NonNull ImageView imgMustReadOppoNext, @NonNull ImageView imgMustReadSamsungNext,
      @NonNull ImageView imgPremiumNext, @NonNull ImageView imgSystemModeSelected,
      @NonNull ImageView imgUMPNext, @NonNull FrameLayout loadingSpinner,
      @NonNull RelativeLayout relDarkMode, @NonNull RelativeLayout relFlashAlert,
      @NonNull RelativeLayout relLightMode, @NonNull RelativeLayout relMustReadOppo,
      @NonNull RelativeLayout relMustReadSamsung, @NonNull RelativeLayout relPremiumZon,
      @NonNull RelativeLayout relRateUs, @NonNull RelativeLayout relResetDefault,
      @NonNull RelativeLayout relResetDefaultWallpaper, @NonNull RelativeLayout relSystemMode,
      @NonNull RelativeLayout relTopBar, @NonNull RelativeLayout relUMP,
      @NonNull IconButton settingsClose, @NonNull SwitchMaterial switchFlashAlerts,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.cardDarkMode = cardDarkMode;
    this.cardFlashAlert = cardFlashAlert;
    this.cardLightMode = cardLightMode;
    this.cardMustReadOppo = cardMustReadOppo;
    this.cardMustReadSamsung = cardMustReadSamsung;
    this.cardPremium = cardPremium;
    this.cardRateUs = cardRateUs;
    this.cardResetDefault = cardResetDefault;
    this.cardResetDefaultWallpaper = cardResetDefaultWallpaper;
    this.cardSystemMode = cardSystemMode;
    this.cardUMP = cardUMP;
    this.rootLayout = rootLayout;
    this.fragmentTitle = fragmentTitle;
    this.imgDarkModeSelected = imgDarkModeSelected;
    this.imgLightModeSelected = imgLightModeSelected;
    this.imgMustReadOppoNext = imgMustReadOppoNext;
    this.imgMustReadSamsungNext = imgMustReadSamsungNext;
    this.imgPremiumNext = imgPremiumNext;
    this.imgSystemModeSelected = imgSystemModeSelected;
    this.imgUMPNext = imgUMPNext;
    this.loadingSpinner = loadingSpinner;
    this.relDarkMode = relDarkMode;
    this.relFlashAlert = relFlashAlert;
    this.relLightMode = relLightMode;
    this.relMustReadOppo = relMustReadOppo;
    this.relMustReadSamsung = relMustReadSamsung;
    this.relPremiumZon = relPremiumZon;
    this.relRateUs = relRateUs;
    this.relResetDefault = relResetDefault;
    this.relResetDefaultWallpaper = relResetDefaultWallpaper;
    this.relSystemMode = relSystemMode;
    this.relTopBar = relTopBar;
    this.relUMP = relUMP;
    this.settingsClose = settingsClose;
    this.switchFlashAlerts = switchFlashAlerts;
    this.txtVersion = txtVersion;
  }

  /**
   * Returns the view that was passed to bind, which is the top of the bound tree. Hand this view
   * to whatever displays the layout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater cannot build LayoutParams from the root element's layout_
   * attributes, and the returned tree is not attached anywhere.
   */
  @NonNull
  public static BottomDialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot always false and adds the view by hand only when attachToParent is
   * true. The parent is still passed to inflate so the root gets LayoutParams of the parent's
   * type. A true attachToParent with a null parent ends in a NullPointerException at addView, so a
   * parent must be supplied in that case.
   */
  @NonNull
  public static BottomDialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_dialog_settings, parent, false);
    if (attachToParent) {
      // The view is added last among the parent's children and keeps the LayoutParams prepared
      // during inflation.
      parent.addView(root);
    }
    // bind runs after addView, so if a child view is missing, the exception is thrown while the
    // root is already attached to parent.
    return bind(root);
  }

  /**
   * Expects an already inflated tree whose root is a RelativeLayout containing every id looked up
   * below.
   */
  @NonNull
  public static BottomDialogSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The labelled block lets any failed lookup jump past the return to the throw, with id still
    // holding the id that failed. For example, if only fragmentTitle is absent, all eleven card
    // lookups succeed, id ends as R.id.fragmentTitle, and the exception names it.
    missingId: {
      id = R.id.cardDarkMode;
      // findChildViewById is generic, so this assignment casts the result to the field's type. If
      // the layout's view with this id is of a different class, this line throws
      // ClassCastException instead of the missing-view exception.
      MaterialCardView cardDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (cardDarkMode == null) {
        break missingId;
      }

      id = R.id.cardFlashAlert;
      MaterialCardView cardFlashAlert = ViewBindings.findChildViewById(rootView, id);
      if (cardFlashAlert == null) {
        break missingId;
      }

      id = R.id.cardLightMode;
      MaterialCardView cardLightMode = ViewBindings.findChildViewById(rootView, id);
      if (cardLightMode == null) {
        break missingId;
      }

      id = R.id.cardMustReadOppo;
      MaterialCardView cardMustReadOppo = ViewBindings.findChildViewById(rootView, id);
      if (cardMustReadOppo == null) {
        break missingId;
      }

      id = R.id.cardMustReadSamsung;
      MaterialCardView cardMustReadSamsung = ViewBindings.findChildViewById(rootView, id);
      if (cardMustReadSamsung == null) {
        break missingId;
      }

      id = R.id.cardPremium;
      MaterialCardView cardPremium = ViewBindings.findChildViewById(rootView, id);
      if (cardPremium == null) {
        break missingId;
      }

      id = R.id.cardRateUs;
      MaterialCardView cardRateUs = ViewBindings.findChildViewById(rootView, id);
      if (cardRateUs == null) {
        break missingId;
      }

      id = R.id.cardResetDefault;
      MaterialCardView cardResetDefault = ViewBindings.findChildViewById(rootView, id);
      if (cardResetDefault == null) {
        break missingId;
      }

      id = R.id.cardResetDefaultWallpaper;
      MaterialCardView cardResetDefaultWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (cardResetDefaultWallpaper == null) {
        break missingId;
      }

      id = R.id.cardSystemMode;
      MaterialCardView cardSystemMode = ViewBindings.findChildViewById(rootView, id);
      if (cardSystemMode == null) {
        break missingId;
      }

      id = R.id.cardUMP;
      MaterialCardView cardUMP = ViewBindings.findChildViewById(rootView, id);
      if (cardUMP == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up. A root that is not a RelativeLayout
      // therefore throws ClassCastException here, after the card lookups have run, unless one of
      // those cards was already missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.fragmentTitle;
      AppCompatTextView fragmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTitle == null) {
        break missingId;
      }

      id = R.id.imgDarkModeSelected;
      ImageView imgDarkModeSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgDarkModeSelected == null) {
        break missingId;
      }

      id = R.id.imgLightModeSelected;
      ImageView imgLightModeSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgLightModeSelected == null) {
        break missingId;
      }

      id = R.id.imgMustReadOppoNext;
      ImageView imgMustReadOppoNext = ViewBindings.findChildViewById(rootView, id);
      if (imgMustReadOppoNext == null) {
        break missingId;
      }

      id = R.id.imgMustReadSamsungNext;
      ImageView imgMustReadSamsungNext = ViewBindings.findChildViewById(rootView, id);
      if (imgMustReadSamsungNext == null) {
        break missingId;
      }

      id = R.id.imgPremiumNext;
      ImageView imgPremiumNext = ViewBindings.findChildViewById(rootView, id);
      if (imgPremiumNext == null) {
        break missingId;
      }

      id = R.id.imgSystemModeSelected;
      ImageView imgSystemModeSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSystemModeSelected == null) {
        break missingId;
      }

      id = R.id.imgUMPNext;
      ImageView imgUMPNext = ViewBindings.findChildViewById(rootView, id);
      if (imgUMPNext == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      FrameLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.relDarkMode;
      RelativeLayout relDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (relDarkMode == null) {
        break missingId;
      }

      id = R.id.relFlashAlert;
      RelativeLayout relFlashAlert = ViewBindings.findChildViewById(rootView, id);
      if (relFlashAlert == null) {
        break missingId;
      }

      id = R.id.relLightMode;
      RelativeLayout relLightMode = ViewBindings.findChildViewById(rootView, id);
      if (relLightMode == null) {
        break missingId;
      }

      id = R.id.relMustReadOppo;
      RelativeLayout relMustReadOppo = ViewBindings.findChildViewById(rootView, id);
      if (relMustReadOppo == null) {
        break missingId;
      }

      id = R.id.relMustReadSamsung;
      RelativeLayout relMustReadSamsung = ViewBindings.findChildViewById(rootView, id);
      if (relMustReadSamsung == null) {
        break missingId;
      }

      id = R.id.relPremiumZon;
      RelativeLayout relPremiumZon = ViewBindings.findChildViewById(rootView, id);
      if (relPremiumZon == null) {
        break missingId;
      }

      id = R.id.relRateUs;
      RelativeLayout relRateUs = ViewBindings.findChildViewById(rootView, id);
      if (relRateUs == null) {
        break missingId;
      }

      id = R.id.relResetDefault;
      RelativeLayout relResetDefault = ViewBindings.findChildViewById(rootView, id);
      if (relResetDefault == null) {
        break missingId;
      }

      id = R.id.relResetDefaultWallpaper;
      RelativeLayout relResetDefaultWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (relResetDefaultWallpaper == null) {
        break missingId;
      }

      id = R.id.relSystemMode;
      RelativeLayout relSystemMode = ViewBindings.findChildViewById(rootView, id);
      if (relSystemMode == null) {
        break missingId;
      }

      id = R.id.relTopBar;
      RelativeLayout relTopBar = ViewBindings.findChildViewById(rootView, id);
      if (relTopBar == null) {
        break missingId;
      }

      id = R.id.relUMP;
      RelativeLayout relUMP = ViewBindings.findChildViewById(rootView, id);
      if (relUMP == null) {
        break missingId;
      }

      id = R.id.settingsClose;
      IconButton settingsClose = ViewBindings.findChildViewById(rootView, id);
      if (settingsClose == null) {
        break missingId;
      }

      id = R.id.switchFlashAlerts;
      SwitchMaterial switchFlashAlerts = ViewBindings.findChildViewById(rootView, id);
      if (switchFlashAlerts == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The root is cast again for the private
      // rootView field, so rootView and rootLayout hold the same object.
      return new BottomDialogSettingsBinding((RelativeLayout) rootView, cardDarkMode, cardFlashAlert,
          cardLightMode, cardMustReadOppo, cardMustReadSamsung, cardPremium, cardRateUs,
          cardResetDefault, cardResetDefaultWallpaper, cardSystemMode, cardUMP, rootLayout,
          fragmentTitle, imgDarkModeSelected, imgLightModeSelected, imgMustReadOppoNext,
          imgMustReadSamsungNext, imgPremiumNext, imgSystemModeSelected, imgUMPNext, loadingSpinner,
          relDarkMode, relFlashAlert, relLightMode, relMustReadOppo, relMustReadSamsung,
          relPremiumZon, relRateUs, relResetDefault, relResetDefaultWallpaper, relSystemMode,
          relTopBar, relUMP, settingsClose, switchFlashAlerts, txtVersion);
    }
    // getResourceName gives the full package:type/entry form; for example, if only txtVersion is
    // absent, the message ends in id/txtVersion. This runs only on the failure path, so a
    // successful bind never touches Resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so no caller is forced to catch it, yet any
    // bind or inflate call can surface it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
