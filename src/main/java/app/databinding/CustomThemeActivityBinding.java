/*
 * Inflates or wraps the custom-theme screen layout and keeps its back-button image and fragment
 * frame as final fields, so callers look each view up only once. Both inflate overloads end in
 * bind, which checks that the children exist and builds the instance. The constructor is private,
 * so every instance has passed that check.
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

public final class CustomThemeActivityBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnBackToMain;

  public final FrameLayout fragmentContainer;

  private CustomThemeActivityBinding(ConstraintLayout rootView,
      ImageView btnBackToMain, FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.btnBackToMain = btnBackToMain;
    this.fragmentContainer = fragmentContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CustomThemeActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CustomThemeActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated view itself rather than the parent.
    // Passing the parent still lets its layout parameters apply. Attaching is done separately just
    // below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_custom_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CustomThemeActivityBinding bind(View rootView) {
    int id;
    // id is set before each lookup. If a child is absent, the break leaves id holding that child's
    // id, so the message names the first absent view and later children are not searched. Casting
    // the root throws ClassCastException if the root is not a ConstraintLayout.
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

      return new CustomThemeActivityBinding((ConstraintLayout) rootView, btnBackToMain,
          fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
