/*
 * Wraps the activity_theme layout. It inflates the layout or takes an already inflated view,
 * checks that both required children exist, and holds typed references to them and to the
 * ConstraintLayout root. Each inflate overload ends in bind, so a layout missing a child fails the
 * same way whichever entry point is used.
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

public final class ThemeBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBackToMain;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ThemeBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBackToMain,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.btnBackToMain = btnBackToMain;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeBinding2 bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.btnBackToMain;
      ImageView btnBackToMain = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToMain == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ThemeBinding2((ConstraintLayout) rootView, btnBackToMain, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
