/*
 * Inflates or wraps the media-items fragment layout and exposes a RecyclerView and a TextView,
 * both required. Callers reach the fields only through an instance built by bind. bind searches
 * for the list first and the text second, and throws naming whichever it fails to find first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class MediaItemsFragmentBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView mediaItemsRecyclerView;

  public final TextView txtNoMedia;

  private MediaItemsFragmentBinding(ConstraintLayout rootView,
      RecyclerView mediaItemsRecyclerView, TextView txtNoMedia) {
    this.rootView = rootView;
    this.mediaItemsRecyclerView = mediaItemsRecyclerView;
    this.txtNoMedia = txtNoMedia;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MediaItemsFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MediaItemsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout parameters. The inflated root is
    // returned so bind can search beneath it, and it is added to the parent only on request.
    View root = inflater.inflate(R.layout.fragment_media_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MediaItemsFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // If the RecyclerView is missing, the break happens here with id still naming it, and
      // txtNoMedia is never searched for.
      id = R.id.mediaItemsRecyclerView;
      RecyclerView mediaItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mediaItemsRecyclerView == null) {
        break missingId;
      }

      // id is reassigned before this lookup so a failure here reports txtNoMedia rather than the
      // RecyclerView found just above.
      id = R.id.txtNoMedia;
      TextView txtNoMedia = ViewBindings.findChildViewById(rootView, id);
      if (txtNoMedia == null) {
        break missingId;
      }

      return new MediaItemsFragmentBinding((ConstraintLayout) rootView, mediaItemsRecyclerView,
          txtNoMedia);
    }
    // getResourceName resolves the id set before the failed lookup, so the message names the exact
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
