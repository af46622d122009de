/*
 * Binds the fragment_theme_video_player layout and holds a player view, a progress spinner and a
 * placeholder view beside the ConstraintLayout root. inflate hands the new tree to bind, which
 * requires the three child ids and exposes the root a second time as container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class ThemeVideoPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View playerPlaceholder;

  @NonNull
  public final PlayerView playerView;

  /**
   * This is the same object as rootView, so container and getRoot always give the identical
   * layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar spinner;

  private ThemeVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View playerPlaceholder, @NonNull PlayerView playerView,
      @NonNull ConstraintLayout container, @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.playerPlaceholder = playerPlaceholder;
    this.playerView = playerView;
    this.container = container;
    this.spinner = spinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_theme_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeVideoPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.playerPlaceholder;
      // Declared as a plain View, so any view class carrying this id satisfies the lookup.
      View playerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (playerPlaceholder == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The root is not looked up by id because findChildViewById only searches below it. The cast
      // runs before the spinner check, so a non-ConstraintLayout root fails with
      // ClassCastException even when the spinner is present.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new ThemeVideoPlayerBinding((ConstraintLayout) rootView, playerPlaceholder, playerView,
          container, spinner);
    }
    // id here is the last one assigned before the break. For example, it is playerView when the
    // placeholder exists but the player does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
