/*
 * Inflates or wraps the keypad fragment layout and exposes its keypad-style button plus the root
 * ConstraintLayout under a second name. bind requires only the button. No single-argument inflate
 * exists here, so callers always pass a parent, which may be null when attachToParent is false.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class KeypadFragmentBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton changeKeypadStyle;

  public final ConstraintLayout layout;

  private KeypadFragmentBinding(ConstraintLayout rootView,
      MaterialButton changeKeypadStyle, ConstraintLayout layout) {
    this.rootView = rootView;
    this.changeKeypadStyle = changeKeypadStyle;
    this.layout = layout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static KeypadFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root. A non-null parent only
    // shapes its layout parameters unless attachToParent adds it explicitly.
    View root = inflater.inflate(R.layout.fragment_keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static KeypadFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // Only this button is required. When it is found, the block returns before id is assigned,
      // and id is set only for the failure message.
      MaterialButton changeKeypadStyle = ViewBindings.findChildViewById(rootView, R.id.changeKeypadStyle);
      if (changeKeypadStyle != null) {
        // layout is the root view itself under another field name, not a separate child. rootView
        // and layout refer to the same object.
        ConstraintLayout layout = (ConstraintLayout) rootView;

        return new KeypadFragmentBinding((ConstraintLayout) rootView, changeKeypadStyle, layout);
      }
      id = R.id.changeKeypadStyle;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
