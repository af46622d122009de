/*
 * Inflates or wraps the media picker fragment layout and holds nineteen required child views as
 * final fields. These include lists, image buttons, a Media3 PlayerView, a TabLayout, a
 * ViewPager2, a floating action button and a Guideline. bind looks each up once in a fixed order
 * and stops at the first absent one. It builds the instance only when all are present, so no field
 * of a returned binding is null. The references reflect the view tree at bind time. Views later
 * added to or removed from the layout are not tracked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalberex.iosdialer.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

/**
 * All fields are public final and set once in the private constructor. Callers read them directly
 * and cannot swap them, and a new binding must be created for a different view tree.
 */
public final class MediaPickerFragmentBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout adContainer;

  public final LinearLayout constrainSelected;

  public final RecyclerView dropDownAlbumsRecyclerView;

  public final FloatingActionButton floatSelectionDone;

  public final FrameLayout framePreviewMedia;

  public final ImageView imgClose;

  public final ImageView imgDeleteMediaItems;

  public final ImageView imgPreview;

  public final ImageView imgSelectFromFileManager;

  public final LinearLayout linDeleteItems;

  public final PlayerView playerView;

  public final RelativeLayout relTopBar;

  /**
   * Guideline is a ConstraintLayout helper view used for positioning. It is still required here,
   * so removing it from the layout makes bind throw even though it draws nothing.
   */
  public final Guideline selectedMediaItemGuideLine;

  public final RecyclerView selectedMediaItemsRecyclerview;

  public final TabLayout tabLayoutMediaItem;

  public final TextView txtAlbumDropDown;

  public final TextView txtNoSelectPhotos;

  public final TextView txtSelectPhotoVideos;

  public final ViewPager2 viewPagerMediaItems;

  /**
   * The parameters follow the same order as the field declarations, and bind passes its locals in
   * that order. Several share a type, such as four ImageViews, two RecyclerViews and three
   * TextViews. Swapping two of them would still compile but bind the wrong views.
   */
  private MediaPickerFragmentBinding(ConstraintLayout rootView,
      FrameLayout adContainer, LinearLayout constrainSelected,
      RecyclerView dropDownAlbumsRecyclerView,
      FloatingActionButton floatSelectionDone, FrameLayout framePreviewMedia,
      ImageView imgClose, ImageView imgDeleteMediaItems,
      ImageView imgPreview, ImageView imgSelectFromFileManager,
      LinearLayout linDeleteItems, PlayerView playerView,
      RelativeLayout relTopBar, Guideline selectedMediaItemGuideLine,
      RecyclerView selectedMediaItemsRecyclerview, TabLayout tabLayoutMediaItem,
      TextView txtAlbumDropDown, TextView txtNoSelectPhotos,
      TextView txtSelectPhotoVideos, ViewPager2 viewPagerMediaItems) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.constrainSelected = constrainSelected;
    this.dropDownAlbumsRecyclerView = dropDownAlbumsRecyclerView;
    this.floatSelectionDone = floatSelectionDone;
    this.framePreviewMedia = framePreviewMedia;
    this.imgClose = imgClose;
    this.imgDeleteMediaItems = imgDeleteMediaItems;
    this.imgPreview = imgPreview;
    this.imgSelectFromFileManager = imgSelectFromFileManager;
    this.linDeleteItems = linDeleteItems;
    this.playerView = playerView;
    this.relTopBar = relTopBar;
    this.selectedMediaItemGuideLine = selectedMediaItemGuideLine;
    this.selectedMediaItemsRecyclerview = selectedMediaItemsRecyclerview;
    this.tabLayoutMediaItem = tabLayoutMediaItem;
    this.txtAlbumDropDown = txtAlbumDropDown;
    this.txtNoSelectPhotos = txtNoSelectPhotos;
    this.txtSelectPhotoVideos = txtSelectPhotoVideos;
    this.viewPagerMediaItems = viewPagerMediaItems;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MediaPickerFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MediaPickerFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root needed by bind. The parent only
    // contributes layout parameters unless attachToParent adds the root explicitly.
    View root = inflater.inflate(R.layout.fragment_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MediaPickerFragmentBinding bind(View rootView) {
    int id;
    // Each of the nineteen lookups sets id first, then breaks out on null. For example, if
    // adContainer is found but constrainSelected is not, id holds R.id.constrainSelected and the
    // remaining seventeen lookups are skipped.
    missingId: {
      // findChildViewById infers its return type from the variable. A view with this id but a
      // different class in the layout causes ClassCastException rather than the missing-view
      // message.
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.constrainSelected;
      LinearLayout constrainSelected = ViewBindings.findChildViewById(rootView, id);
      if (constrainSelected == null) {
        break missingId;
      }

      // Two RecyclerViews are required, this one and selectedMediaItemsRecyclerview further down.
      // Each is matched only by its own id, so their order here does not matter for correctness,
      // only for which one is reported first.
      id = R.id.dropDownAlbumsRecyclerView;
      RecyclerView dropDownAlbumsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dropDownAlbumsRecyclerView == null) {
        break missingId;
      }

      id = R.id.floatSelectionDone;
      FloatingActionButton floatSelectionDone = ViewBindings.findChildViewById(rootView, id);
      if (floatSelectionDone == null) {
        break missingId;
      }

      id = R.id.framePreviewMedia;
      FrameLayout framePreviewMedia = ViewBindings.findChildViewById(rootView, id);
      if (framePreviewMedia == null) {
        break missingId;
      }

      // The four ImageViews are told apart only by id. Keeping each id paired with its variable is
      // what makes the later constructor call map them to the right fields.
      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgDeleteMediaItems;
      ImageView imgDeleteMediaItems = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteMediaItems == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.imgSelectFromFileManager;
      ImageView imgSelectFromFileManager = ViewBindings.findChildViewById(rootView, id);
      if (imgSelectFromFileManager == null) {
        break missingId;
      }

      id = R.id.linDeleteItems;
      LinearLayout linDeleteItems = ViewBindings.findChildViewById(rootView, id);
      if (linDeleteItems == null) {
        break missingId;
      }

      // PlayerView comes from the Media3 UI library. Like the other children, it is only located
      // here and is not configured.
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.relTopBar;
      RelativeLayout relTopBar = ViewBindings.findChildViewById(rootView, id);
      if (relTopBar == null) {
        break missingId;
      }

      id = R.id.selectedMediaItemGuideLine;
      Guideline selectedMediaItemGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (selectedMediaItemGuideLine == null) {
        break missingId;
      }

      id = R.id.selectedMediaItemsRecyclerview;
      RecyclerView selectedMediaItemsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (selectedMediaItemsRecyclerview == null) {
        break missingId;
      }

      // The TabLayout and ViewPager2 are both required but are not linked to each other here. Any
      // pairing between them is left to the code using the binding.
      id = R.id.tabLayoutMediaItem;
      TabLayout tabLayoutMediaItem = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutMediaItem == null) {
        break missingId;
      }

      id = R.id.txtAlbumDropDown;
      TextView txtAlbumDropDown = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbumDropDown == null) {
        break missingId;
      }

      id = R.id.txtNoSelectPhotos;
      TextView txtNoSelectPhotos = ViewBindings.findChildViewById(rootView, id);
      if (txtNoSelectPhotos == null) {
        break missingId;
      }

      id = R.id.txtSelectPhotoVideos;
      TextView txtSelectPhotoVideos = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectPhotoVideos == null) {
        break missingId;
      }

      id = R.id.viewPagerMediaItems;
      ViewPager2 viewPagerMediaItems = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMediaItems == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed. The cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new MediaPickerFragmentBinding((ConstraintLayout) rootView, adContainer,
          constrainSelected, dropDownAlbumsRecyclerView, floatSelectionDone, framePreviewMedia,
          imgClose, imgDeleteMediaItems, imgPreview, imgSelectFromFileManager, linDeleteItems,
          playerView, relTopBar, selectedMediaItemGuideLine, selectedMediaItemsRecyclerview,
          tabLayoutMediaItem, txtAlbumDropDown, txtNoSelectPhotos, txtSelectPhotoVideos,
          viewPagerMediaItems);
    }
    // Reached only through a break. id is the one set just before the failed lookup, so the
    // message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
