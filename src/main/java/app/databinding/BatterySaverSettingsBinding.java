/*
 * Wraps the battery saver settings layout in a holder that exposes its root ConstraintLayout, a
 * back ImageView and a close MaterialButton. Both inflate overloads build the view tree from the
 * layout resource and pass it to bind. bind finds each required child by id and either returns a
 * filled holder or throws, naming the id it could not find. Callers set the root as content and
 * attach listeners through the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

public final class BatterySaverSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final MaterialButton closeButton;

  private BatterySaverSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull MaterialButton closeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatterySaverSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatterySaverSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still uses parent for layout params, and the manual
    // addView then attaches the root, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_battery_saver_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatterySaverSettingsBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnClose;
      MaterialButton closeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new BatterySaverSettingsBinding((ConstraintLayout) rootView, backButton, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
