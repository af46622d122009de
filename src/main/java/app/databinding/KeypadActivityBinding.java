/*
 * Wraps the keypad activity layout, whose root is itself a FrameLayout. No child views are looked
 * up, so bind only checks for null and casts, and both fields point at the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalberex.iosdialer.R;

public final class KeypadActivityBinding {
  private final FrameLayout rootView;

  public final FrameLayout frameLayout;

  private KeypadActivityBinding(FrameLayout rootView, FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static KeypadActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static KeypadActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static KeypadActivityBinding bind(View rootView) {
    // No child lookup exists to fail, so a null root is rejected here explicitly. The
    // NullPointerException carries the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a FrameLayout. frameLayout and
    // rootView end up referring to the same view.
    FrameLayout frameLayout = (FrameLayout) rootView;

    return new KeypadActivityBinding((FrameLayout) rootView, frameLayout);
  }
}
