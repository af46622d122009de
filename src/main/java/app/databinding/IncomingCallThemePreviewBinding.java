/*
 * Binds the incoming-call theme preview layout: two MaterialButtons, two Guidelines, three
 * containers and an included sub-layout that is wrapped in its own CallItemBinding. inflate loads
 * R.layout.fragment_in_coming_call_theme_preview and hands the root to bind. bind resolves the
 * children in the order the fields are declared and stops at the first one it cannot find.
 * callDetailLayout is a nested binding rather than a view, so the views inside it are reached
 * through that object and not through this one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class IncomingCallThemePreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnHangup;

  @NonNull
  public final MaterialButton btnRejectCallWithReplySms;

  /**
   * Holds a binding, not a view: bind finds the included root by ID and passes it to
   * CallItemBinding.bind, so the fields of that object point into this subtree.
   */
  @NonNull
  public final CallItemBinding callDetailLayout;

  /**
   * Guidelines are bound like any other view, although in a ConstraintLayout they only serve as
   * positioning anchors and draw nothing.
   */
  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final FrameLayout frameBottomCallAnimationContainer;

  @NonNull
  public final Guideline guidelinePhotoTop;

  @NonNull
  public final RelativeLayout incomingCallAnimationContainer;

  @NonNull
  public final FrameLayout themePlayerContainer;

  private IncomingCallThemePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnHangup, @NonNull MaterialButton btnRejectCallWithReplySms,
      @NonNull CallItemBinding callDetailLayout, @NonNull Guideline centerGuideline,
      @NonNull FrameLayout frameBottomCallAnimationContainer, @NonNull Guideline guidelinePhotoTop,
      @NonNull RelativeLayout incomingCallAnimationContainer,
      @NonNull FrameLayout themePlayerContainer) {
    this.rootView = rootView;
    this.btnHangup = btnHangup;
    this.btnRejectCallWithReplySms = btnRejectCallWithReplySms;
    this.callDetailLayout = callDetailLayout;
    this.centerGuideline = centerGuideline;
    this.frameBottomCallAnimationContainer = frameBottomCallAnimationContainer;
    this.guidelinePhotoTop = guidelinePhotoTop;
    this.incomingCallAnimationContainer = incomingCallAnimationContainer;
    this.themePlayerContainer = themePlayerContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncomingCallThemePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncomingCallThemePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater; the view is attached below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_in_coming_call_theme_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncomingCallThemePreviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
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

      id = R.id.callDetailLayout;
      // Found as a plain View with no cast, because its concrete class is whatever root the
      // included layout declares.
      View callDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (callDetailLayout == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception thrown while binding the included
      // subtree surfaces before centerGuideline and the later views are checked.
      CallItemBinding binding_callDetailLayout = CallItemBinding.bind(callDetailLayout);

      // The resource is center_guideline while the field is centerGuideline; the layout must keep
      // the snake_case ID for this lookup to succeed.
      id = R.id.center_guideline;
      Guideline centerGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.frameBottomCallAnimationContainer;
      FrameLayout frameBottomCallAnimationContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameBottomCallAnimationContainer == null) {
        break missingId;
      }

      id = R.id.guidelinePhotoTop;
      Guideline guidelinePhotoTop = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelinePhotoTop == null) {
        break missingId;
      }

      id = R.id.incomingCallAnimationContainer;
      RelativeLayout incomingCallAnimationContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (incomingCallAnimationContainer == null) {
        break missingId;
      }

      id = R.id.themePlayerContainer;
      FrameLayout themePlayerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (themePlayerContainer == null) {
        break missingId;
      }

      // Stores the CallItemBinding, not the raw included view, so callers never need to call
      // CallItemBinding.bind themselves.
      return new IncomingCallThemePreviewBinding((ConstraintLayout) rootView, btnHangup,
          btnRejectCallWithReplySms, binding_callDetailLayout, centerGuideline,
          frameBottomCallAnimationContainer, guidelinePhotoTop, incomingCallAnimationContainer,
          themePlayerContainer);
    }
    // id holds the last ID tried, so if callDetailLayout was not found the message names that ID
    // even though no nested binding was created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
