/*
 * Binds the caller-background preview layout, giving typed access to its back image view and to a
 * frame container, while the root stays behind getRoot. inflate loads
 * R.layout.activity_caller_bg_preview and passes the result to bind. bind finds both children in
 * order and either returns the binding or throws, naming the first child it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class CallerBgPreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBackToPrevious;

  @NonNull
  public final FrameLayout fragmentContainer;

  private CallerBgPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBackToPrevious, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.btnBackToPrevious = btnBackToPrevious;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerBgPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallerBgPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to build layout params; attachment is done below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_caller_bg_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallerBgPreviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // If btnBackToPrevious is not found, the block exits with id still holding its ID, and
    // fragmentContainer is never searched.
    missingId: {
      id = R.id.btnBackToPrevious;
      ImageView btnBackToPrevious = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnBackToPrevious == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout, or ClassCastException is
      // thrown after both children were found.
      return new CallerBgPreviewBinding((ConstraintLayout) rootView, btnBackToPrevious,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name that getResourceName resolved, for example the
    // entry for fragmentContainer when only that child is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
