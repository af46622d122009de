/*
 * Wraps the call screen layout in a holder whose final fields are typed references to its
 * descendant views, so calling code needs no id lookups or casts of its own. Either inflate
 * overload inflates the layout and optionally attaches it, then hands the root to bind. bind finds
 * each required view by id, checks it for null and passes all of them to the private constructor
 * in a single call. A binding is therefore either complete or never created: the first id with no
 * matching view aborts with an exception naming it. Apart from those view references the object
 * keeps no state.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.BannerTextView;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.button.MaterialButton;
import com.skyfishjy.library.RippleBackground;

/**
 * Final, with a private constructor, so instances come only from bind, either called directly or
 * reached through inflate.
 */
public final class CallActivityBinding {
  /**
   * The layout's top-level view, cast to ConstraintLayout in bind; kept private and handed out
   * through getRoot, so callers can attach or show the whole hierarchy through one reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnHangup;

  @NonNull
  public final MaterialButton btnRejectCallWithReplySms;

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

  /**
   * Twin of callActionRecording under its own id; the recording controls come in two sets, the
   * plain ones and their MultiCallActive counterparts, and bind requires both sets to be present.
   */
  @NonNull
  public final ImageView callActionRecordingMultiCallActive;

  @NonNull
  public final ImageView callActionSpeaker;

  @NonNull
  public final ImageView callActionSwap;

  @NonNull
  public final BannerTextView callBanner;

  /**
   * Held as a nested CallItemBinding rather than a View: bind finds the included layout's root by
   * id and binds it with CallItemBinding.bind, so the included views are reached through this
   * field.
   */
  @NonNull
  public final CallItemBinding callDetailLayout;

  @NonNull
  public final IconButton callRejectButtonPick;

  /**
   * A ConstraintLayout Guideline, which only anchors constraints for other views, yet bind demands
   * it like any visible widget.
   */
  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final FrameLayout defaultThemePlayerContainer;

  @NonNull
  public final FrameLayout frameBottomCallAnimationContainer;

  @NonNull
  public final RelativeLayout incomingCallAnimationContainer;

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
  public final LinearLayout linRecordingMultiCallActive;

  @NonNull
  public final TextView recordingText;

  @NonNull
  public final TextView recordingTextMultiCallActive;

  @NonNull
  public final RelativeLayout relRecording;

  @NonNull
  public final RelativeLayout relRecordingMultiCallActive;

  @NonNull
  public final RippleBackground rippleRecording;

  @NonNull
  public final RippleBackground rippleRecordingMultiCallActive;

  @NonNull
  public final FrameLayout themePlayerContainer;

  private CallActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnHangup, @NonNull MaterialButton btnRejectCallWithReplySms,
      @NonNull ImageView callActionAddCall, @NonNull RelativeLayout callActionContainer,
      @NonNull ImageView callActionHold, @NonNull ImageView callActionKeypad,
      @NonNull ImageView callActionMerge, @NonNull ImageView callActionMute,
      @NonNull ImageView callActionRecording,
      @NonNull ImageView callActionRecordingMultiCallActive, @NonNull ImageView callActionSpeaker,
      @NonNull ImageView callActionSwap, @NonNull BannerTextView callBanner,
      @NonNull CallItemBinding callDetailLayout, @NonNull IconButton callRejectButtonPick,
      @NonNull Guideline centerGuideline, @NonNull FrameLayout defaultThemePlayerContainer,
      @NonNull FrameLayout frameBottomCallAnimationContainer,
      @NonNull RelativeLayout incomingCallAnimationContainer,
      @NonNull LinearLayout linCallActionAddCall, @NonNull LinearLayout linCallActionHold,
      @NonNull LinearLayout linCallActionKeypad, @NonNull LinearLayout linCallActionMerge,
      @NonNull LinearLayout linCallActionMute, @NonNull LinearLayout linCallActionSpeaker,
      @NonNull LinearLayout linCallActionSwap, @NonNull LinearLayout linRecording,
      @NonNull LinearLayout linRecordingMultiCallActive, @NonNull TextView recordingText,
      @NonNull TextView recordingTextMultiCallActive, @NonNull RelativeLayout relRecording,
      @NonNull RelativeLayout relRecordingMultiCallActive,
      @NonNull RippleBackground rippleRecording,
      @NonNull RippleBackground rippleRecordingMultiCallActive,
      @NonNull FrameLayout themePlayerContainer) {
    this.rootView = rootView;
    this.btnHangup = btnHangup;
    this.btnRejectCallWithReplySms = btnRejectCallWithReplySms;
    this.callActionAddCall = callActionAddCall;
    this.callActionContainer = callActionContainer;
    this.callActionHold = callActionHold;
    this.callActionKeypad = callActionKeypad;
    this.callActionMerge = callActionMerge;
    this.callActionMute = callActionMute;
    this.callActionRecording = callActionRecording;
    this.callActionRecordingMultiCallActive = callActionRecordingMultiCallActive;
    this.callActionSpeaker = callActionSpeaker;
    this.callActionSwap = callActionSwap;
    this.callBanner = callBanner;
    this.callDetailLayout = callDetailLayout;
    this.callRejectButtonPick = callRejectButtonPick;
    this.centerGuideline = centerGuideline;
    this.defaultThemePlayerContainer = defaultThemePlayerContainer;
    this.frameBottomCallAnimationContainer = frameBottomCallAnimationContainer;
    this.incomingCallAnimationContainer = incomingCallAnimationContainer;
    this.linCallActionAddCall = linCallActionAddCall;
    this.linCallActionHold = linCallActionHold;
    this.linCallActionKeypad = linCallActionKeypad;
    this.linCallActionMerge = linCallActionMerge;
    this.linCallActionMute = linCallActionMute;
    this.linCallActionSpeaker = linCallActionSpeaker;
    this.linCallActionSwap = linCallActionSwap;
    this.linRecording = linRecording;
    this.linRecordingMultiCallActive = linRecordingMultiCallActive;
    this.recordingText = recordingText;
    this.recordingTextMultiCallActive = recordingTextMultiCallActive;
    this.relRecording = relRecording;
    this.relRecordingMultiCallActive = relRecordingMultiCallActive;
    this.rippleRecording = rippleRecording;
    this.rippleRecordingMultiCallActive = rippleRecordingMultiCallActive;
    this.themePlayerContainer = themePlayerContainer;
  }

  /**
   * Returns the same ConstraintLayout on every call, namely the root that inflate produced or that
   * was passed to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; with no parent, the inflater has no
   * container from which to build the root's layout params, so the caller's container supplies
   * them when it adds the view.
   */
  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because parent.addView is then called
   * on it; with false, parent only lets the inflater build layout params for the root, and the
   * caller attaches the view itself.
   */
  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns the layout's own root; with true it
    // would return the parent instead, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      // Adding the view after inflation attaches it as attachToRoot would, while still leaving
      // root pointing at the layout itself for bind.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that is the root of this layout, whether it came from inflate or from an
   * existing hierarchy. Lookups go through ViewBindings.findChildViewById, which searches the
   * root's descendants and returns null when none has the id. Each result is cast to the class the
   * field expects, so a view of another class under a known id fails with ClassCastException, not
   * with the missing-view exception.
   */
  @NonNull
  public static CallActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // The labeled block gives every failed lookup one exit: break jumps to the exception code
    // after the block, and reaching the return inside it is the only way to get a binding.
    missingId: {
      // Example: if the hangup button and the theme player container are both absent, id still
      // holds R.id.btnHangup at the break, because checking stops at the first null; the message
      // names btnHangup, and the second gap shows up only once this one is resolved.
      id = R.id.btnHangup;
      MaterialButton btnHangup = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnHangup == null) {
        break missingId;
      }

      id = R.id.btnRejectCallWithReplySms;
      MaterialButton btnRejectCallWithReplySms = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRejectCallWithReplySms == null) {
        break missingId;
      }

      id = R.id.call_action_add_call;
      ImageView callActionAddCall = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionAddCall == null) {
        break missingId;
      }

      // Containers are checked as strictly as leaf views, and visibility plays no part: a hidden
      // view with the right id still counts as present.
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

      // The MultiCallActive lookups are as strict as the plain ones, so the layout must contain
      // both recording sets in every case, not only while several calls are active.
      id = R.id.call_action_recording_multi_call_active;
      ImageView callActionRecordingMultiCallActive = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callActionRecordingMultiCallActive == null) {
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

      id = R.id.call_banner;
      // The cast targets BannerTextView, so a plain TextView carrying this id would pass the null
      // check and then fail here.
      BannerTextView callBanner = (BannerTextView) ViewBindings.findChildViewById(rootView, id);
      if (callBanner == null) {
        break missingId;
      }

      id = R.id.callDetailLayout;
      // Looked up as a plain View with no cast; a null still leaves through the shared missing-id
      // exit.
      View callDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (callDetailLayout == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining lookups, so any exception it raises for
      // the included layout appears ahead of the checks for every view listed after it.
      CallItemBinding binding_callDetailLayout = CallItemBinding.bind(callDetailLayout);

      id = R.id.call_reject_button_pick;
      IconButton callRejectButtonPick = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (callRejectButtonPick == null) {
        break missingId;
      }

      id = R.id.center_guideline;
      Guideline centerGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.defaultThemePlayerContainer;
      FrameLayout defaultThemePlayerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (defaultThemePlayerContainer == null) {
        break missingId;
      }

      id = R.id.frameBottomCallAnimationContainer;
      FrameLayout frameBottomCallAnimationContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameBottomCallAnimationContainer == null) {
        break missingId;
      }

      id = R.id.incomingCallAnimationContainer;
      RelativeLayout incomingCallAnimationContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (incomingCallAnimationContainer == null) {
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

      id = R.id.linRecordingMultiCallActive;
      LinearLayout linRecordingMultiCallActive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linRecordingMultiCallActive == null) {
        break missingId;
      }

      id = R.id.recordingText;
      TextView recordingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordingText == null) {
        break missingId;
      }

      id = R.id.recordingTextMultiCallActive;
      TextView recordingTextMultiCallActive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recordingTextMultiCallActive == null) {
        break missingId;
      }

      id = R.id.relRecording;
      RelativeLayout relRecording = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relRecording == null) {
        break missingId;
      }

      id = R.id.relRecordingMultiCallActive;
      RelativeLayout relRecordingMultiCallActive = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relRecordingMultiCallActive == null) {
        break missingId;
      }

      id = R.id.rippleRecording;
      RippleBackground rippleRecording = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (rippleRecording == null) {
        break missingId;
      }

      id = R.id.rippleRecordingMultiCallActive;
      RippleBackground rippleRecordingMultiCallActive = (RippleBackground) ViewBindings.findChildViewById(rootView, id);
      if (rippleRecordingMultiCallActive == null) {
        break missingId;
      }

      id = R.id.themePlayerContainer;
      FrameLayout themePlayerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (themePlayerContainer == null) {
        break missingId;
      }

      // Reached only when all 35 lookups found a view. The root is cast to ConstraintLayout last,
      // so a root of another class passes every lookup and fails only here. Arguments must keep
      // the constructor's parameter order; several neighbours share a type, such as the ImageView
      // and LinearLayout runs, so a swapped pair would compile and bind views to the wrong fields.
      return new CallActivityBinding((ConstraintLayout) rootView, btnHangup,
          btnRejectCallWithReplySms, callActionAddCall, callActionContainer, callActionHold,
          callActionKeypad, callActionMerge, callActionMute, callActionRecording,
          callActionRecordingMultiCallActive, callActionSpeaker, callActionSwap, callBanner,
          binding_callDetailLayout, callRejectButtonPick, centerGuideline,
          defaultThemePlayerContainer, frameBottomCallAnimationContainer,
          incomingCallAnimationContainer, linCallActionAddCall, linCallActionHold,
          linCallActionKeypad, linCallActionMerge, linCallActionMute, linCallActionSpeaker,
          linCallActionSwap, linRecording, linRecordingMultiCallActive, recordingText,
          recordingTextMultiCallActive, relRecording, relRecordingMultiCallActive, rippleRecording,
          rippleRecordingMultiCallActive, themePlayerContainer);
    }
    // Turns the numeric id left in id into its resource name, of the form package:id/entry, so the
    // message is readable; getResourceName throws Resources.NotFoundException for an id with no
    // name, and that exception would then replace this one.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure appears at bind time rather than at first use of a field, so no caller ever
    // holds a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
