/*
 * Inflates or wraps the in-call preview layout and exposes its back image and fragment frame as
 * final fields. Every path to an instance runs through bind, which searches for both children in
 * order. bind throws naming the first one absent, so a constructed binding never holds a null
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class InCallPreviewActivityBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnBackToPrevious;

  public final FrameLayout fragmentContainer;

  private InCallPreviewActivityBinding(ConstraintLayout rootView,
      ImageView btnBackToPrevious, FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.btnBackToPrevious = btnBackToPrevious;
    this.fragmentContainer = fragmentContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static InCallPreviewActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InCallPreviewActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root. The parent, when given,
    // only supplies layout parameters until the explicit addView below.
    View root = inflater.inflate(R.layout.activity_in_call_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InCallPreviewActivityBinding bind(View rootView) {
    int id;
    // The back image is sought before the fragment frame. If both are absent, the exception names
    // only the back image, because the break ends the block before the second lookup.
    missingId: {
      id = R.id.btnBackToPrevious;
      ImageView btnBackToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToPrevious == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout and throws ClassCastException
      // otherwise. The root is stored as the value getRoot returns.
      return new InCallPreviewActivityBinding((ConstraintLayout) rootView, btnBackToPrevious,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
