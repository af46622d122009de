/*
 * Wraps an already inflated call list row so that its image and five text views can be reached as
 * typed fields. bind is the only entry point. It looks each child up by id, throws with the name
 * of the first absent id, and casts the row root itself for both rootView and callRoot. The class
 * offers no inflate method, so whoever creates the row view must pass it to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

/**
 * View binding for a single call list row.
 */
@SuppressWarnings("unused")
public final class CallItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView callImage;

  @NonNull
  public final AppCompatTextView callLocationText;

  @NonNull
  public final AppCompatTextView callNameText;

  @NonNull
  public final AppCompatTextView callNumberText;

  @NonNull
  public final AppCompatTextView callStateText;

  @NonNull
  public final AppCompatTextView callTimeText;

  @NonNull
  public final LinearLayout callRoot;

  private CallItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView callImage,
      @NonNull AppCompatTextView callLocationText, @NonNull AppCompatTextView callNameText,
      @NonNull AppCompatTextView callNumberText, @NonNull AppCompatTextView callStateText,
      @NonNull AppCompatTextView callTimeText, @NonNull LinearLayout callRoot) {
    this.rootView = rootView;
    this.callImage = callImage;
    this.callLocationText = callLocationText;
    this.callNameText = callNameText;
    this.callNumberText = callNumberText;
    this.callStateText = callStateText;
    this.callTimeText = callTimeText;
    this.callRoot = callRoot;
  }

  /**
   * Field names are camelCase forms of the underscore ids; for example, callNameText comes from
   * R.id.call_name_text. Renaming an id in the layout therefore means changing the matching lookup
   * here.
   */
  @NonNull
  public static CallItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookup order only decides which id is reported. If both call_image and call_time_text are
    // absent, the exception names call_image, because its lookup comes first and breaks out of the
    // block.
    missingId: {
      id = R.id.call_image;
      ImageView callImage = ViewBindings.findChildViewById(rootView, id);
      if (callImage == null) {
        break missingId;
      }

      id = R.id.call_location_text;
      AppCompatTextView callLocationText = ViewBindings.findChildViewById(rootView, id);
      if (callLocationText == null) {
        break missingId;
      }

      id = R.id.call_name_text;
      AppCompatTextView callNameText = ViewBindings.findChildViewById(rootView, id);
      if (callNameText == null) {
        break missingId;
      }

      id = R.id.call_number_text;
      AppCompatTextView callNumberText = ViewBindings.findChildViewById(rootView, id);
      if (callNumberText == null) {
        break missingId;
      }

      id = R.id.call_state_text;
      AppCompatTextView callStateText = ViewBindings.findChildViewById(rootView, id);
      if (callStateText == null) {
        break missingId;
      }

      id = R.id.call_time_text;
      AppCompatTextView callTimeText = ViewBindings.findChildViewById(rootView, id);
      if (callTimeText == null) {
        break missingId;
      }

      // The row root must be a LinearLayout. This cast comes after all six lookups, so a wrong
      // root type surfaces as ClassCastException only when every child was found.
      LinearLayout callRoot = (LinearLayout) rootView;

      return new CallItemBinding((LinearLayout) rootView, callImage, callLocationText,
          callNameText, callNumberText, callStateText, callTimeText, callRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
