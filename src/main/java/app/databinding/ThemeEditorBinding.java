/*
 * Binds the activity_theme_editor layout, a tree of seek bars, guidelines, image views, buttons, a
 * nested constraint layout and a video view container under a ConstraintLayout root. inflate
 * creates the view tree and passes it to bind. bind resolves fifteen child ids one after another
 * and constructs the binding only once every lookup has succeeded. Callers then reach each widget
 * through a public final field instead of searching the tree themselves. A missing id stops the
 * sequence at once and is reported by name, so the fields, the constructor and the lookup order
 * must stay in step when the layout changes.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.themes.customthemes.AutoIncrementSeekBar;
import com.dalberex.iosdialer.appui.themes.customthemes.ThemeEditVideoView;
import com.google.android.material.button.MaterialButton;
import com.jaygoo.widget.RangeSeekBar;

import androidx.viewbinding.ViewBindings;

public final class ThemeEditorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoIncrementSeekBar asSeekBar;

  @NonNull
  public final Button btnGuideOk;

  @NonNull
  public final ThemeEditVideoView bzVideoView;

  /**
   * Guidelines are views in the hierarchy too, so they are found and required like any other
   * child.
   */
  @NonNull
  public final Guideline guideLineMid;

  @NonNull
  public final Guideline guideLineTop;

  @NonNull
  public final ImageView imgBackToPrevious;

  @NonNull
  public final ImageView ivCutImage;

  @NonNull
  public final ImageView ivPinch;

  @NonNull
  public final ImageView ivVideoImage;

  @NonNull
  public final LinearLayoutCompat llSeekContainer;

  @NonNull
  public final MaterialButton onSaveVideo;

  /**
   * A nested ConstraintLayout distinct from the root. Lookups still reach views inside it because
   * each search descends through the root's children.
   */
  @NonNull
  public final ConstraintLayout pinchGuide;

  @NonNull
  public final RangeSeekBar rangeSeekBar;

  @NonNull
  public final MaterialButton startPlayer;

  @NonNull
  public final FrameLayout videoViewContainer;

  /**
   * Takes the children in the same order bind resolves them. Because the constructor is private,
   * instances come only from bind.
   */
  private ThemeEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoIncrementSeekBar asSeekBar, @NonNull Button btnGuideOk,
      @NonNull ThemeEditVideoView bzVideoView, @NonNull Guideline guideLineMid,
      @NonNull Guideline guideLineTop, @NonNull ImageView imgBackToPrevious,
      @NonNull ImageView ivCutImage, @NonNull ImageView ivPinch, @NonNull ImageView ivVideoImage,
      @NonNull LinearLayoutCompat llSeekContainer, @NonNull MaterialButton onSaveVideo,
      @NonNull ConstraintLayout pinchGuide, @NonNull RangeSeekBar rangeSeekBar,
      @NonNull MaterialButton startPlayer, @NonNull FrameLayout videoViewContainer) {
    this.rootView = rootView;
    this.asSeekBar = asSeekBar;
    this.btnGuideOk = btnGuideOk;
    this.bzVideoView = bzVideoView;
    this.guideLineMid = guideLineMid;
    this.guideLineTop = guideLineTop;
    this.imgBackToPrevious = imgBackToPrevious;
    this.ivCutImage = ivCutImage;
    this.ivPinch = ivPinch;
    this.ivVideoImage = ivVideoImage;
    this.llSeekContainer = llSeekContainer;
    this.onSaveVideo = onSaveVideo;
    this.pinchGuide = pinchGuide;
    this.rangeSeekBar = rangeSeekBar;
    this.startPlayer = startPlayer;
    this.videoViewContainer = videoViewContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, which leaves the caller to add getRoot to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_theme_editor, parent, false);
    if (attachToParent) {
      // Adding after inflation rather than passing true to inflate keeps the returned view as the
      // layout root instead of the parent, which bind's cast requires.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeEditorBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.as_seek_bar;
      // This is the first lookup. If the root is not a ViewGroup or has no children,
      // findChildViewById returns null and the error names as_seek_bar.
      AutoIncrementSeekBar asSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (asSeekBar == null) {
        break missingId;
      }

      id = R.id.btnGuideOk;
      Button btnGuideOk = ViewBindings.findChildViewById(rootView, id);
      if (btnGuideOk == null) {
        break missingId;
      }

      id = R.id.bz_video_view;
      ThemeEditVideoView bzVideoView = ViewBindings.findChildViewById(rootView, id);
      if (bzVideoView == null) {
        break missingId;
      }

      id = R.id.guideLineMid;
      Guideline guideLineMid = ViewBindings.findChildViewById(rootView, id);
      if (guideLineMid == null) {
        break missingId;
      }

      id = R.id.guideLineTop;
      Guideline guideLineTop = ViewBindings.findChildViewById(rootView, id);
      if (guideLineTop == null) {
        break missingId;
      }

      id = R.id.imgBackToPrevious;
      ImageView imgBackToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imgBackToPrevious == null) {
        break missingId;
      }

      id = R.id.iv_cut_image;
      ImageView ivCutImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCutImage == null) {
        break missingId;
      }

      id = R.id.iv_pinch;
      ImageView ivPinch = ViewBindings.findChildViewById(rootView, id);
      if (ivPinch == null) {
        break missingId;
      }

      id = R.id.iv_video_image;
      ImageView ivVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoImage == null) {
        break missingId;
      }

      id = R.id.ll_seek_container;
      LinearLayoutCompat llSeekContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSeekContainer == null) {
        break missingId;
      }

      id = R.id.onSaveVideo;
      MaterialButton onSaveVideo = ViewBindings.findChildViewById(rootView, id);
      if (onSaveVideo == null) {
        break missingId;
      }

      id = R.id.pinchGuide;
      ConstraintLayout pinchGuide = ViewBindings.findChildViewById(rootView, id);
      if (pinchGuide == null) {
        break missingId;
      }

      id = R.id.range_seek_bar;
      RangeSeekBar rangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.startPlayer;
      MaterialButton startPlayer = ViewBindings.findChildViewById(rootView, id);
      if (startPlayer == null) {
        break missingId;
      }

      id = R.id.videoViewContainer;
      FrameLayout videoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoViewContainer == null) {
        break missingId;
      }

      // Every lookup passed, so all fifteen child fields are non-null as their annotations state.
      // The root cast can still throw ClassCastException.
      return new ThemeEditorBinding((ConstraintLayout) rootView, asSeekBar, btnGuideOk, bzVideoView,
          guideLineMid, guideLineTop, imgBackToPrevious, ivCutImage, ivPinch, ivVideoImage,
          llSeekContainer, onSaveVideo, pinchGuide, rangeSeekBar, startPlayer, videoViewContainer);
    }
    // getResourceName renders the int id in package:id/name form; a missing iv_pinch, for example,
    // gives a message ending in id/iv_pinch. It throws Resources.NotFoundException for an id it
    // cannot resolve.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout that lacks a required child fail at bind time rather than when
    // one of its fields is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
