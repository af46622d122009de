/*
 * Wraps an inflated rate dialog view so its two buttons and its text can be reached as fields.
 * bind checks each of them by id and throws with the name of the first absent one.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

/**
 * View binding for the rate dialog layout.
 */
@SuppressWarnings("unused")
public final class RateDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatButton btnNo;

  @NonNull
  public final AppCompatButton btnVeryMuch;

  @NonNull
  public final TextView textRate;

  private RateDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatButton btnNo, @NonNull AppCompatButton btnVeryMuch,
      @NonNull TextView textRate) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.btnNo = btnNo;
    this.btnVeryMuch = btnVeryMuch;
    this.textRate = textRate;
  }

  @NonNull
  public static RateDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Here the root cast comes first, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child lookup. rootLayout and rootView end up as the same
      // object.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // btnNo is checked before btnVeryMuch and textRate, so it is the id reported when several
      // are absent.
      id = R.id.btnNo;
      AppCompatButton btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnVeryMuch;
      AppCompatButton btnVeryMuch = ViewBindings.findChildViewById(rootView, id);
      if (btnVeryMuch == null) {
        break missingId;
      }

      id = R.id.textRate;
      TextView textRate = ViewBindings.findChildViewById(rootView, id);
      if (textRate == null) {
        break missingId;
      }

      return new RateDialogBinding((ConstraintLayout) rootView, rootLayout, btnNo, btnVeryMuch,
          textRate);
    }
    // For example, with textRate absent both button lookups succeed, id is R.id.textRate, and the
    // message ends in id/textRate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
