/*
 * Binds one ringtone list item layout: a visualizer, a card and a frame, a guideline, lock and
 * play-pause icons, a progress bar, a buffering spinner, and duration and title texts. inflate is
 * offered only with a parent argument and an attach flag; it creates the layout detached and hands
 * the root to bind. bind checks the ten child ids in a fixed order and throws a
 * NullPointerException naming the first missing one. Otherwise it builds an immutable holder with
 * the root cast to ConstraintLayout. Each bind call creates a new binding, so the fields always
 * refer to the views of the tree passed in.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.card.MaterialCardView;

public final class RingtoneNavItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under the blob id and typed as CircleLineVisualizer from an audio visualizer library.
     * A view of another class with that id fails with ClassCastException during bind.
     */
    @NonNull
    public final CircleLineVisualizer blobVisualizer;
    @NonNull
    public final MaterialCardView ringtoneCardView;
    @NonNull
    public final FrameLayout ringtoneItemFrame;
    /**
     * A layout guideline, looked up and held like any other child, so removing it from the layout
     * would make bind fail.
     */
    @NonNull
    public final Guideline topGuideline;
    @NonNull
    public final ImageView lockedStatusIcon;
    @NonNull
    public final ImageView playPauseIcon;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * SpinKitView from a spinner library, found under the spinKitBuffering id.
     */
    @NonNull
    public final SpinKitView bufferingSpinner;
    @NonNull
    public final TextView durationText;
    @NonNull
    public final TextView songTitleText;

    private RingtoneNavItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull CircleLineVisualizer blobVisualizer,
            @NonNull MaterialCardView ringtoneCardView,
            @NonNull FrameLayout ringtoneItemFrame,
            @NonNull Guideline topGuideline,
            @NonNull ImageView lockedStatusIcon,
            @NonNull ImageView playPauseIcon,
            @NonNull ProgressBar progressBar,
            @NonNull SpinKitView bufferingSpinner,
            @NonNull TextView durationText,
            @NonNull TextView songTitleText
    ) {
        this.rootView = rootView;

        this.blobVisualizer = blobVisualizer;
        this.ringtoneCardView = ringtoneCardView;
        this.ringtoneItemFrame = ringtoneItemFrame;
        this.topGuideline = topGuideline;
        this.lockedStatusIcon = lockedStatusIcon;
        this.playPauseIcon = playPauseIcon;
        this.progressBar = progressBar;
        this.bufferingSpinner = bufferingSpinner;
        this.durationText = durationText;
        this.songTitleText = songTitleText;
    }

    /**
     * Returns the same root that bind was given, typed as ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RingtoneNavItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false here and calling addView separately keeps the returned view as the item
        // root. With a non-null parent the root still gets that parent's layout parameters, and
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_ringtone_nav_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RingtoneNavItemBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // Lookups follow declaration order. For example, a tree lacking imgPlayPause stops at the
        // sixth check after five pass, and the message names imgPlayPause.
        missingId: {
            id = R.id.blob;
            CircleLineVisualizer blobVisualizer = ViewBindings.findChildViewById(rootView, id);
            if (blobVisualizer == null) {
                break missingId;
            }

            id = R.id.cardViewRingtone;
            MaterialCardView ringtoneCardView = ViewBindings.findChildViewById(rootView, id);
            if (ringtoneCardView == null) {
                break missingId;
            }
            
            id = R.id.frameRingtoneItem;
            FrameLayout ringtoneItemFrame = ViewBindings.findChildViewById(rootView, id);
            if (ringtoneItemFrame == null) {
                break missingId;
            }

            id = R.id.guidelineTop;
            Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            id = R.id.imgLockedStatus;
            ImageView lockedStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (lockedStatusIcon == null) {
                break missingId;
            }

            id = R.id.imgPlayPause;
            ImageView playPauseIcon = ViewBindings.findChildViewById(rootView, id);
            if (playPauseIcon == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.spinKitBuffering;
            SpinKitView bufferingSpinner = ViewBindings.findChildViewById(rootView, id);
            if (bufferingSpinner == null) {
                break missingId;
            }

            id = R.id.txtDuration;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.txtSongTitle;
            TextView songTitleText = ViewBindings.findChildViewById(rootView, id);
            if (songTitleText == null) {
                break missingId;
            }

            // Reached only once all ten children were found; the ConstraintLayout cast of the root
            // is the last step that can throw.
            return new RingtoneNavItemBinding(
                (ConstraintLayout) rootView,

                blobVisualizer,
                ringtoneCardView,
                ringtoneItemFrame,
                topGuideline,
                lockedStatusIcon,
                playPauseIcon,
                progressBar,
                bufferingSpinner,
                durationText,
                songTitleText
            );
        }
        // id holds the failed lookup, and its resource name, in package:type/entry form, lets the
        // message identify the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
