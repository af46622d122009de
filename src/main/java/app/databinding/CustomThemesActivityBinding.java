/*
 * Inflates or wraps the custom-themes screen layout and keeps its frame container, back image and
 * top-bar LinearLayout as final fields, each found once by id. Control always passes through bind,
 * which either returns a fully populated instance or throws, so callers never see a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class CustomThemesActivityBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout customThemesContainer;

  public final ImageView imgBackToPrevious;

  public final LinearLayout linTopBar;

  private CustomThemesActivityBinding(ConstraintLayout rootView,
      FrameLayout customThemesContainer, ImageView imgBackToPrevious,
      LinearLayout linTopBar) {
    this.rootView = rootView;
    this.customThemesContainer = customThemesContainer;
    this.imgBackToPrevious = imgBackToPrevious;
    this.linTopBar = linTopBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CustomThemesActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CustomThemesActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so the root receives layout parameters suited to it.
    // attachToRoot stays false so the call returns the inflated root, which bind needs rather than
    // the parent. The inflate(inflater) overload passes a null parent with no attaching.
    View root = inflater.inflate(R.layout.activity_custom_themes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CustomThemesActivityBinding bind(View rootView) {
    int id;
    // The three lookups run in a fixed order and stop at the first failure. For example, if the
    // container and back image are found but linTopBar is not, id still holds R.id.linTopBar when
    // the block is left. The message then names that view.
    missingId: {
      id = R.id.customThemesContainer;
      FrameLayout customThemesContainer = ViewBindings.findChildViewById(rootView, id);
      if (customThemesContainer == null) {
        break missingId;
      }

      id = R.id.imgBackToPrevious;
      ImageView imgBackToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imgBackToPrevious == null) {
        break missingId;
      }

      id = R.id.linTopBar;
      LinearLayout linTopBar = ViewBindings.findChildViewById(rootView, id);
      if (linTopBar == null) {
        break missingId;
      }

      return new CustomThemesActivityBinding((ConstraintLayout) rootView, customThemesContainer,
          imgBackToPrevious, linTopBar);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable. It
    // throws Resources.NotFoundException instead if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
