/*
 * Gives typed, final-field access to the views of the in-call theme preview layout, which reuses
 * the call screen's action and recording controls and adds preview widgets and their containers.
 * inflate inflates the layout, attaches it only on request and passes the root to bind. bind looks
 * up each view by id in a fixed order and stops at the first one missing, naming it in an
 * exception. When every lookup succeeds, the private constructor stores all of them at once, so a
 * binding that exists has every field set.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.skyfishjy.library.RippleBackground;

/**
 * Final, with a private constructor, so inflate and bind are the only ways to obtain an instance.
 */
public final class ThemePreviewFragmentBinding {
  /**
   * The layout's top-level ConstraintLayout, kept private and exposed through getRoot, so callers
   * can attach the whole preview through one reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSetThemeVideoAsInCallBackground;

  @NonNull
  public final ImageView callActionAddCall;

  @NonNull
  public final RelativeLayout callActionContainer;

  @NonNull
  public final ImageView callActionHold;

  @NonNull
  public final ImageView callActionKeypad;

  @NonNull
  public final ImageView callActionMerge;

  @NonNull
  public final ImageView callActionMute;

  @NonNull
  public final ImageView callActionRecording;

  @NonNull
  public final ImageView callActionSpeaker;

  @NonNull
  public final ImageView callActionSwap;

  /**
   * Typed ImageView, not a dedicated button class, so any ImageView or subclass under this id
   * passes the cast in bind.
   */
  @NonNull
  public final ImageView callRejectButtonPick;

  @NonNull
  public final FrameLayout colorPickerContainer;

  /**
   * Cast to AppCompatTextView in bind, which is narrower than TextView; a view of another TextView
   * class under this id would fail that cast.
   */
  @NonNull
  public final AppCompatTextView fakeNameOfCaller;

  @NonNull
  public final AppCompatTextView fakeNumberOfCaller;

  @NonNull
  public final ImageView fakePersonProfileImage;

  /**
   * A ConstraintLayout Guideline that only anchors constraints, yet it is required like every
   * other view.
   */
  @NonNull
  public final Guideline guidelinePhotoTop;

  @NonNull
  public final LinearLayout linCallActionAddCall;

  @NonNull
  public final LinearLayout linCallActionHold;

  @NonNull
  public final LinearLayout linCallActionKeypad;

  @NonNull
  public final LinearLayout linCallActionMerge;

  @NonNull
  public final LinearLayout linCallActionMute;

  @NonNull
  public final LinearLayout linCallActionSpeaker;

  @NonNull
  public final LinearLayout linCallActionSwap;

  @NonNull
  public final LinearLayout linRecording;

  @NonNull
  public final TextView recordingText;

  @NonNull
  public final RelativeLayout relRecording;

  @NonNull
  public final RippleBackground rippleRecording;

  @NonNull
  public final FrameLayout themePlayerContainer;

  private ThemePreviewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSetThemeVideoAsInCallBackground,
      @NonNull ImageView callActionAddCall, @NonNull RelativeLayout callActionContainer,
      @NonNull ImageView callActionHold, @NonNull ImageView callActionKeypad,
      @NonNull ImageView callActionMerge, @NonNull ImageView callActionMute,
      @NonNull ImageView callActionRecording, @NonNull ImageView callActionSpeaker,
      @NonNull ImageView callActionSwap, @NonNull ImageView callRejectButtonPick,
      @NonNull FrameLayout colorPickerContainer, @NonNull AppCompatTextView fakeNameOfCaller,
      @NonNull AppCompatTextView fakeNumberOfCaller, @NonNull ImageView fakePersonProfileImage,
      @NonNull Guideline guidelinePhotoTop, @NonNull LinearLayout linCallActionAddCall,
      @NonNull LinearLayout linCallActionHold, @NonNull LinearLayout linCallActionKeypad,
      @NonNull LinearLayout linCallActionMerge, @NonNull LinearLayout linCallActionMute,
      @NonNull LinearLayout linCallActionSpeaker, @NonNull LinearLayout linCallActionSwap,
      @NonNull LinearLayout linRecording, @NonNull TextView recordingText,
      @NonNull RelativeLayout relRecording, @NonNull RippleBackground rippleRecording,
      @NonNull FrameLayout themePlayerContainer) {
    this.rootView = rootView;
    this.btnSetThemeVideoAsInCallBackground = btnSetThemeVideoAsInCallBackground;
    this.callActionAddCall = callActionAddCall;
    this.callActionContainer = callActionContainer;
    this.callActionHold = callActionHold;
    this.callActionKeypad = callActionKeypad;
    this.callActionMerge = callActionMerge;
    this.callActionMute = callActionMute;
    this.callActionRecording = callActionRecording;
    this.callActionSpeaker = callActionSpeaker;
    this.callActionSwap = callActionSwap;
    this.callRejectButtonPick = callRejectButtonPick;
    this.colorPickerContainer = colorPickerContainer;
    this.fakeNameOfCaller = fakeNameOfCaller;
    this.fakeNumberOfCaller = fakeNumberOfCaller;
    this.fakePersonProfileImage = fakePersonProfileImage;
    this.guidelinePhotoTop = guidelinePhotoTop;
    this.linCallActionAddCall = linCallActionAddCall;
    this.linCallActionHold = linCallActionHold;
    this.linCallActionKeypad = linCallActionKeypad;
    this.linCallActionMerge = linCallActionMerge;
    this.linCallActionMute = linCallActionMute;
    this.linCallActionSpeaker = linCallActionSpeaker;
    this.linCallActionSwap = linCallActionSwap;
    this.linRecording = linRecording;
    this.recordingText = recordingText;
    this.relRecording = relRecording;
    this.rippleRecording = rippleRecording;
    this.themePlayerContainer = themePlayerContainer;
  }

  /**
   * Returns the same root instance on every call, namely the view inflate produced or the one
   * passed to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; the caller then adds getRoot to a
   * container, which supplies the layout params.
   */
  @NonNull
  public static ThemePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because parent.addView is then called
   * on it; with false, parent only lets the inflater build layout params for the root.
   */
  @NonNull
  public static ThemePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's own root rather than the
    // parent, which bind needs for its lookups and its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.fragment_in_call_them_preview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts the root of this layout from inflate or from an existing hierarchy.
   * ViewBindings.findChildViewById searches the root's descendants and returns null when none
   * carries the id. Lookup order decides which id the exception names, and each result is cast to
   * the field's class, so a wrong widget class under a known id fails with ClassCastException
   * instead.
   */
  @NonNull
  public static ThemePreviewFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // The labeled block gives every null check a single exit: break skips the return and falls
    // through to the exception code after the block.
    missingId: {
      // Example: if both the caller photo and the color picker container are absent, the check on
      // colorPickerContainer comes first and breaks with id set to R.id.colorPickerContainer, so
      // only that id appears in the message until it is resolved.
      id = R.id.btn_set_theme_video_as_in_call_background;
      MaterialButton btnSetThemeVideoAsInCallBackground = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSetThemeVideoAsInCallBackground == null) {
        break missingId;
      }

      id = R.id.call_action_add_call;
      ImageView callActionAddCall = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionAddCall == null) {
        break missingId;
      }

      // Containers are checked like leaf views, and visibility plays no part; only the presence of
      // the id in the hierarchy counts.
      id = R.id.callActionContainer;
      RelativeLayout callActionContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (callActionContainer == null) {
        break missingId;
      }

      id = R.id.call_action_hold;
      ImageView callActionHold = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionHold == null) {
        break missingId;
      }

      id = R.id.call_action_keypad;
      ImageView callActionKeypad = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionKeypad == null) {
        break missingId;
      }

      id = R.id.call_action_merge;
      ImageView callActionMerge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionMerge == null) {
        break missingId;
      }

      id = R.id.call_action_mute;
      ImageView callActionMute = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionMute == null) {
        break missingId;
      }

      id = R.id.call_action_recording;
      ImageView callActionRecording = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionRecording == null) {
        break missingId;
      }

      id = R.id.call_action_speaker;
      ImageView callActionSpeaker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionSpeaker == null) {
        break missingId;
      }

      id = R.id.call_action_swap;
      ImageView callActionSwap = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionSwap == null) {
        break missingId;
      }

      id = R.id.call_reject_button_pick;
      ImageView callRejectButtonPick = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callRejectButtonPick == null) {
        break missingId;
      }

      id = R.id.colorPickerContainer;
      FrameLayout colorPickerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorPickerContainer == null) {
        break missingId;
      }

      id = R.id.fakeNameOfCaller;
      AppCompatTextView fakeNameOfCaller = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (fakeNameOfCaller == null) {
        break missingId;
      }

      id = R.id.fakeNumberOfCaller;
      AppCompatTextView fakeNumberOfCaller = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (fakeNumberOfCaller == null) {
        break missingId;
      }

      id = R.id.fakePersonProfileImage;
      ImageView fakePersonProfileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fakePersonProfileImage == null) {
        break missingId;
      }

      id = R.id.guidelinePhotoTop;
      Guideline guidelinePhotoTop = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelinePhotoTop == null) {
        break missingId;
      }

      id = R.id.lin_call_action_add_call;
      LinearLayout linCallActionAddCall = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionAddCall == null) {
        break missingId;
      }

      id = R.id.lin_call_action_hold;
      LinearLayout linCallActionHold = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionHold == null) {
        break missingId;
      }

      id = R.id.lin_call_action_keypad;
      LinearLayout linCallActionKeypad = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionKeypad == null) {
        break missingId;
      }

      id = R.id.lin_call_action_merge;
      LinearLayout linCallActionMerge = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionMerge == null) {
        break missingId;
      }

      id = R.id.lin_call_action_mute;
      LinearLayout linCallActionMute = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionMute == null) {
        break missingId;
      }

      id = R.id.lin_call_action_speaker;
      LinearLayout linCallActionSpeaker = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionSpeaker == null) {
        break missingId;
      }

      id = R.id.lin_call_action_swap;
      LinearLayout linCallActionSwap = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linCallActionSwap == null) {
        break missingId;
      }

      id = R.id.linRecording;
      LinearLayout linRecording = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linRecording == null) {
        break missingId;
      }

      id = R.id.recordingText;
      TextView recordingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordingText == null) {
        break missingId;
      }

      id = R.id.relRecording;
      RelativeLayout relRecording = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relRecording == null) {
        break missingId;
      }

      id = R.id.rippleRecording;
      RippleBackground rippleRecording = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (rippleRecording == null) {
        break missingId;
      }

      id = R.id.themePlayerContainer;
      FrameLayout themePlayerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (themePlayerContainer == null) {
        break missingId;
      }

      // Reached only when all 28 lookups found a view; the root is cast to ConstraintLayout last,
      // so a root of another class fails only here. Arguments must follow the constructor's
      // parameter order, since long runs share one type and a swapped pair would compile while
      // binding views to the wrong fields.
      return new ThemePreviewFragmentBinding((ConstraintLayout) rootView,
          btnSetThemeVideoAsInCallBackground, callActionAddCall, callActionContainer, callActionHold,
          callActionKeypad, callActionMerge, callActionMute, callActionRecording, callActionSpeaker,
          callActionSwap, callRejectButtonPick, colorPickerContainer, fakeNameOfCaller,
          fakeNumberOfCaller, fakePersonProfileImage, guidelinePhotoTop, linCallActionAddCall,
          linCallActionHold, linCallActionKeypad, linCallActionMerge, linCallActionMute,
          linCallActionSpeaker, linCallActionSwap, linRecording, recordingText, relRecording,
          rippleRecording, themePlayerContainer);
    }
    // Resolves the id left in id to its resource name, of the form package:id/entry;
    // getResourceName throws Resources.NotFoundException for an id with no name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure appears at bind time, not at first use of a field, so no caller ever holds a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
