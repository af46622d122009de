/*
 * Inflates or wraps the default-dialer settings layout and exposes its close button. Because only
 * one child is required, bind returns straight from the successful lookup, and the shared failure
 * path below is reached only when that button is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class DefaultDialerSettingsActivityBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton btnClose;

  private DefaultDialerSettingsActivityBinding(ConstraintLayout rootView,
      MaterialButton btnClose) {
    this.rootView = rootView;
    this.btnClose = btnClose;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DefaultDialerSettingsActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DefaultDialerSettingsActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_default_dialer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DefaultDialerSettingsActivityBinding bind(View rootView) {
    int id;
    missingId: {
      // On success the method returns at once, so id is assigned only on the failure path. The
      // block then falls through to the exception with id naming the close button.
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, R.id.btnClose);
      if (btnClose != null) {
        return new DefaultDialerSettingsActivityBinding((ConstraintLayout) rootView, btnClose);
      }
      id = R.id.btnClose;
    }
    // Reached only when the close button is absent. The NullPointerException carries the button's
    // resource name, so a layout that drops or renames the view fails here at bind time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
