/*
 * Shows the shared media picker's items in a three-column grid, filtered by the media type passed
 * to newInstance. Items come from the manager's stateful-items LiveData, observed with the view
 * lifecycle. Each emission splits the items into photo and video arrays and chooses the visible
 * one. The adapter binds selection counts, video durations and thumbnails. Taps, long taps and
 * touch-ups are forwarded to the parent fragment through its listener interfaces.
 */
package com.dalberex.iosdialer.appui.mediapicker;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dralevo.util.MediaStoreUtils;

import app.databinding.MediaItemsFragmentBinding;

import java.io.File;
import java.util.LinkedList;

import listeners.PhotoItemListener;
import listeners.PhotoPickerListener;

public class MediaPickerFragment extends Fragment {

    private MediaItemsFragmentBinding binding;

    private MediaGridAdapter adapter;
    private NbbMediaPickerManager manager;
    /**
     * Latest unfiltered emission; `photoItems` and `videoItems` are filtered views of it.
     */
    private StatefulPhotoVideoItem[] allItems;
    private StatefulPhotoVideoItem[] videoItems;
    private StatefulPhotoVideoItem[] photoItems;
    /**
     * The array the adapter reads; it points at one of the three arrays above, chosen by
     * `mediaType`.
     */
    private StatefulPhotoVideoItem[] visibleItems;
    private String mediaType;


    /**
     * Creates a new instance of a {@link MediaPickerFragment}.
     *
     * @param mediaType Constants: all,video,photo
     * @return a new instance of a {@link MediaPickerFragment}.
     */
    public static MediaPickerFragment newInstance(String mediaType) {
        MediaPickerFragment fragment = new MediaPickerFragment();
        Bundle args = new Bundle();
        // Stored under "content" in the arguments bundle, which onCreate reads back.
        args.putString("content", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created through newInstance; without arguments it throws.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }

        this.mediaType = getArguments().getString("content");
        // All pickers share this singleton, so they see the same items and selection.
        this.manager = NbbMediaPickerManager.getInstance(requireContext());
    }

    @SuppressLint({"NotifyDataSetChanged", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MediaItemsFragmentBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Three columns; onCreateViewHolder divides the width by the same 3 to make square cells.
        binding.mediaItemsRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new MediaGridAdapter();
        binding.mediaItemsRecyclerView.setAdapter(adapter);
        binding.mediaItemsRecyclerView.setOnTouchListener(touchListener);

        // Observing with the view lifecycle owner stops updates once onDestroyView clears the
        // binding.
        manager.getStatefulItems().observe(getViewLifecycleOwner(), this::onItemsLoaded);
    }

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only a finger lift counts; down and move events are ignored.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Throws IllegalStateException unless this fragment is nested in a parent
                // fragment.
                Fragment parent = requireParentFragment();
                if (parent instanceof PhotoPickerListener) {
                    ((PhotoPickerListener) parent).onCancelled();
                }

            }
            // Returning false lets the view handle the event normally, so a tap on an item still
            // fires its click after onCancelled.
            return false;
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Items Observer
    ///////////////////////////////////////////////////////////////////////////
    private StatefulPhotoVideoItem[] filterByType(
            StatefulPhotoVideoItem[] photoVideoItems, boolean getPhotos) {
        // Keeps the input order. For example, [photo, video, photo] with getPhotos true gives
        // [photo, photo].
        LinkedList<StatefulPhotoVideoItem> photoVideoItemList = new LinkedList<>();
        for (StatefulPhotoVideoItem photoVideoItem : photoVideoItems) {
            if (getPhotos && photoVideoItem.isPhoto) {
                photoVideoItemList.add(photoVideoItem);
            } else if (!getPhotos && !photoVideoItem.isPhoto) {
                photoVideoItemList.add(photoVideoItem);
            }
        }

        return photoVideoItemList.toArray(new StatefulPhotoVideoItem[0]);
    }


    private void onItemsLoaded(StatefulPhotoVideoItem[] photoVideoItems) {
        // A null emission, such as the one the manager sets when its lifecycle owner is destroyed,
        // leaves the shown items as they were.
        if (photoVideoItems == null) {
            return;
        }

        allItems = photoVideoItems;
        photoItems = filterByType(photoVideoItems, true);
        videoItems = filterByType(photoVideoItems, false);

        // Comparison ignores case; any value other than video, photo or all throws.
        if (mediaType.equalsIgnoreCase("video")) {
            visibleItems = videoItems;
        } else if (mediaType.equalsIgnoreCase("photo")) {
            visibleItems = photoItems;
        } else if (mediaType.equalsIgnoreCase("all")) {
            visibleItems = allItems;
        } else {
            throw new IllegalArgumentException();
        }

        // Only hides the empty-state text; an emission with no visible items leaves its visibility
        // as it was.
        if (visibleItems.length > 0) {
            binding.txtNoMedia.setVisibility(View.GONE);
        }


        // Full refresh, because each emission replaces whole arrays.
        adapter.notifyDataSetChanged();
    }

    class MediaGridAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        ///////////////////////////////////////////////////////////////////////////
        // Adapter Stuff
        ///////////////////////////////////////////////////////////////////////////

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent lets the layout manager create the params cast on the
            // next line.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_row_item, parent, false);
            ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) root.getLayoutParams();
            // Cell height is a third of the grid width; for example, 1080 px gives 360 px square
            // cells.
            params.height = parent.getMeasuredWidth() / 3;
            root.setLayoutParams(params);

            return new MediaViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            StatefulPhotoVideoItem photoVideoItem = visibleItems[position];

            // Handle the selection count
            int selectionCount = photoVideoItem.selectionCount;

            // Zero hides the selection overlay. One shows it without a number, and two or more
            // also show the count.
            if (selectionCount > 0) {
                holder.selectionView.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(selectionCount));
                // Hide count text if it is first selection
                if (selectionCount == 1) {
                    holder.countText.setVisibility(View.GONE);
                    holder.countText.setText("");
                } else {
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setText(String.valueOf(selectionCount));
                }

            } else {
                holder.selectionView.setVisibility(View.GONE);
            }


            if (!photoVideoItem.isPhoto) {
                // Show duration
                holder.durationText.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);

                // -1 marks an unknown duration, which is read from the file once and cached on the
                // item.
                if (photoVideoItem.duration == -1) {
                    photoVideoItem.duration =
                            MediaStoreUtils.getDurationInMilliSecs(photoVideoItem.filePath);
                }

                // Milliseconds to whole seconds; for example, 95000 ms becomes 95 and displays as
                // 01:35.
                holder.durationText.setText(DateUtils.formatElapsedTime((photoVideoItem.duration / 1000)));

            } else {
                holder.durationText.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);

            }

            // Load the thumbnail directly from the file
            Glide
                    .with(MediaPickerFragment.this)
                    .load(Uri.fromFile(new File(photoVideoItem.filePath)))
                    .apply(new RequestOptions()
                            .override(250, 250))
                    .placeholder(R.drawable.no_photo)
                    .into(holder.thumbnail);


            // Listeners are set again on each bind because holders are recycled for other items.
            holder.itemView.setOnClickListener(view -> onItemClick(photoVideoItem, view));
            holder.itemView.setOnLongClickListener(view -> onItemLongClick(photoVideoItem, view));
            holder.itemView.setOnTouchListener(touchListener);


        }

        @Override
        public int getItemCount() {
            // Zero until the first non-null emission arrives.
            return visibleItems == null ? 0 : visibleItems.length;
        }


        ///////////////////////////////////////////////////////////////////////////
        // Events Stuff
        ///////////////////////////////////////////////////////////////////////////

        private void onItemClick(StatefulPhotoVideoItem photoVideoItem, View view) {
            Fragment parent = requireParentFragment();
            if (parent instanceof PhotoItemListener) {
                ((PhotoItemListener) parent).onItemSelected(photoVideoItem);
            }
        }

        private boolean onItemLongClick(StatefulPhotoVideoItem photoVideoItem, View view) {
            Fragment parent = requireParentFragment();
            if (parent instanceof PhotoPickerListener) {
                ((PhotoPickerListener) parent).onItemChosen(photoVideoItem);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }


    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;

        protected TextView durationText;
        protected ImageView playIcon;

        protected RelativeLayout selectionView;
        protected TextView countText;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public MediaViewHolder(View view) {
            super(view);


            countText = view.findViewById(R.id.textViewSelectedItemCount);
            durationText = view.findViewById(R.id.txtVideoDuration);
            playIcon = view.findViewById(R.id.imgPlay);
            thumbnail = view.findViewById(R.id.imageView);
            selectionView = view.findViewById(R.id.relSelectionView);
        }
    }
}
