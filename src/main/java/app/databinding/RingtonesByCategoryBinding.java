/*
 * Holds typed references to five child views of the ringtones-by-category layout plus its
 * ConstraintLayout root. Both inflate overloads build the view tree and hand it to bind, and bind
 * can also be used on a root inflated elsewhere. bind looks each child up by id in a fixed order
 * and returns a binding only if all five were found; otherwise it throws, naming the first id it
 * could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class RingtonesByCategoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView imgBackToPrevious;

  @NonNull
  public final LinearLayout linTopBar;

  @NonNull
  public final RecyclerView recyclerViewRingtones;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so bind is the only way to get an instance, and by then every argument has passed its
   * null check.
   */
  private RingtonesByCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull ImageView imgBackToPrevious,
      @NonNull LinearLayout linTopBar, @NonNull RecyclerView recyclerViewRingtones,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.imgBackToPrevious = imgBackToPrevious;
    this.linTopBar = linTopBar;
    this.recyclerViewRingtones = recyclerViewRingtones;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtonesByCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root comes back detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesByCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so the root gets layout params that suit it.
    // Attaching is left to the explicit addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ringtones_by_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesByCategoryBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this labelled block it still holds the
    // id that failed. For example, with adContainer present but no imgBackToPrevious, the message
    // below ends in ":id/imgBackToPrevious".
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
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

      id = R.id.recyclerViewRingtones;
      RecyclerView recyclerViewRingtones = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRingtones == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast only after all five children were found, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than on the missing-id path.
      return new RingtonesByCategoryBinding((ConstraintLayout) rootView, adContainer,
          imgBackToPrevious, linTopBar, recyclerViewRingtones, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
