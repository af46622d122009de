/*
 * Runs a picker screen for one photo or video: tabs of media grids, an album drop-down, a strip of
 * chosen items, a full-screen preview, and a done button that returns the choice to the host
 * activity after an interstitial ad. The selection and album list live in NbbMediaPickerManager.
 * The fragment pushes changes into it with addItem, removeItem, clearItems and selectAlbum, and
 * copies its LiveData back into the albums and selectedItems fields that both adapters read. Items
 * arrive through the PhotoItemListener callbacks or from the system picker via pickerLauncher, and
 * both paths end in addMediaItem, which validates the file and refuses a second item. The tab set
 * comes from the mode argument and is kept in static arrays so the static pager adapter can read
 * it.
 */
package com.dalberex.iosdialer.appui.mediapicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.media3.exoplayer.ExoPlayer;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import androidx.activity.result.contract.ActivityResultContracts;
import toast.ToastMaker;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import app.databinding.MediaPickerFragmentBinding;
import r5.MediaFileValidator;
import listeners.MediaListListener;
import listeners.PhotoItemListener;
import listeners.PhotoPickerListener;
import androidx.media3.datasource.DefaultDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Serves as both PhotoItemListener (onItemSelected adds an item, onItemChosen opens the preview)
 * and PhotoPickerListener (onCancelled closes the preview).
 */
public class MediaPickerFragment2 extends Fragment implements PhotoItemListener, PhotoPickerListener {
    private MediaPickerFragmentBinding binding;
    /**
     * Replaced as a whole by onAlbumsChanged; AlbumAdapter indexes it by adapter position, so its
     * length is the drop-down's row count.
     */
    private MediaStoreUtils.NbbMediaAlbum[] albums = new MediaStoreUtils.NbbMediaAlbum[0];
    /**
     * Index into albums taken from the manager's pair; onAlbumsChanged reads it only after
     * checking that albums is non-empty.
     */
    private int selectedAlbumIndex;
    /**
     * Latest array from the manager. It is reassigned only in onSelectedItemsChanged, and onMove
     * reorders it in place. SelectedMediaAdapter reads it by position.
     */
    private MediaStoreUtils.PhotoVideoItem[] selectedItems = new MediaStoreUtils.PhotoVideoItem[0];
    private AlbumAdapter albumAdapter;
    /**
     * 1 gives a photo tab, 2 a video tab and 3 the video, photo and all tabs; onCreate sets the
     * static tab arrays from it.
     */
    private int pickerMode;
    /**
     * Parallel to tabMediaTypes: index i holds the title of tab i, and its length is the pager's
     * tab count. Being static, they hold whatever the last onCreate wrote; a mode other than 1 to
     * 3 leaves the earlier values in place.
     */
    private static int[] tabTitleResIds = new int[0];
    private static String[] tabMediaTypes = new String[0];
    private static final String EXTRA_MEDIA_PICKER_MODE = "media_picker_mode";
    private SelectedMediaAdapter selectedMediaAdapter;
    /**
     * Built lazily by the first video preview and released and nulled by stopAndReleasePlayer, so
     * each later video preview after a release builds a fresh one.
     */
    private ExoPlayer player;
    private NbbMediaPickerManager pickerManager;
    /**
     * Registered as a field initializer, which meets the rule that registerForActivityResult be
     * called before the fragment is started.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePickerResult);


    /**
     * Continues the app flow once the interstitial LiveData reports an outcome; true and false
     * both lead to the action.
     */
    private static void runAfterAd(Runnable action, Boolean isShown) {
        // A null value means no outcome has been posted yet, so nothing runs until a real true or
        // false arrives.
        if (isShown == null)
            return;

        if (isShown) {
            NbbLog.i("Ad showed successfully and continue with app flow");
        } else
            NbbLog.i("Ad load failed or premium member and continue with app flow");

        // The action is handed to NbbUtils.runOnUiThread because it touches the fragment's views
        // and activity.
        if (action != null)
            NbbUtils.runOnUiThread(action);
    }

    //region ItemTouchHelper.Callback reorderCallback
    ItemTouchHelper.Callback reorderCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder targetViewHolder) {
            // Arrays.asList is backed by selectedItems, so this swap reorders the field's own
            // array before the adapter is told about the move.
            Collections.swap(Arrays.asList(selectedItems), source.getBindingAdapterPosition(), targetViewHolder.getBindingAdapterPosition());
            selectedMediaAdapter.notifyItemMoved(source.getBindingAdapterPosition(), targetViewHolder.getBindingAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder) {
            // Drag uses the DOWN direction and swipe uses START and END; onSwiped is empty, so a
            // swipe changes no data.
            return makeMovementFlags(ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    };
    //endregion
    private AdView adView;
    private NbbInterstitialAd interstitialAd;

    /**
     * The mode travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, instead of through a constructor.
     */
    public static MediaPickerFragment2 newInstance(int mode) {
        MediaPickerFragment2 f = new MediaPickerFragment2();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MEDIA_PICKER_MODE, mode);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pickerMode = getArguments().getInt(EXTRA_MEDIA_PICKER_MODE);

            // Example: mode 3 gives tabs video, photo and all, so position 2 loads the "all" grid
            // and shows the all_title string.
            if (pickerMode == 3) {
                tabTitleResIds = new int[]{
                        R.string.video_title,
                        R.string.photo_title,
                        R.string.all_title
                };
                tabMediaTypes = new String[]{"video", "photo", "all"};
            } else if (pickerMode == 2) {
                tabTitleResIds = new int[]{
                        R.string.video_title,
                };
                tabMediaTypes = new String[]{"video"};
            } else if (pickerMode == 1) {
                tabTitleResIds = new int[]{
                        R.string.photo_title,
                };
                tabMediaTypes = new String[]{"photo"};
            }
        }
        // The manager is needed before onViewCreated, which attaches its lifecycle observer and
        // observes its LiveData.
        pickerManager = NbbMediaPickerManager.getInstance(requireContext());
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding outlives the view, because stopAndReleasePlayer, called from onDestroy,
        // still reads it.
        binding = MediaPickerFragmentBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video player at fragment destruction as well as when the preview closes, so
        // a player left running is not leaked.
        stopAndReleasePlayer();
    }

    private void stopAndReleasePlayer() {
        // Hides the preview frame even when there is no player, because a photo preview uses the
        // same frame.
        binding.framePreviewMedia.setVisibility(View.INVISIBLE);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // adView is set only when a banner was created for a non-premium user with a non-empty ad
        // unit id; the listener is cleared before destroy so no callback lands after the view is
        // gone.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            binding.adContainer.removeAllViews();
        }
    }

    @SuppressLint({"NotifyDataSetChanged", "ClickableViewAccessibility"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the pager and tabs first; the album adapter later reads the selected tab position
        // to pick its counts.
        setupTabs();
        binding.selectedMediaItemsRecyclerview.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        selectedMediaAdapter = new SelectedMediaAdapter();
        // Attaches drag reordering to the selected-items strip, driven by reorderCallback.
        new ItemTouchHelper(reorderCallback).attachToRecyclerView(binding.selectedMediaItemsRecyclerview);
        binding.selectedMediaItemsRecyclerview.setAdapter(selectedMediaAdapter);
        binding.dropDownAlbumsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        albumAdapter = new AlbumAdapter();
        binding.dropDownAlbumsRecyclerView.setAdapter(albumAdapter);

        binding.imgClose.setOnClickListener(this::onHeaderClick);
        binding.txtAlbumDropDown.setOnClickListener(this::onAlbumDropdownClick);
        binding.imgSelectFromFileManager.setOnClickListener(this::onOpenSystemPickerClick);
        binding.floatSelectionDone.setOnClickListener(this::onDoneButtonClick);
        binding.imgDeleteMediaItems.setOnClickListener(this::showRemoveAllDialog);

        // The manager's lifecycle observer is bound to the view lifecycle, the same owner that
        // scopes the two LiveData observers below.
        getViewLifecycleOwner().getLifecycle().addObserver(pickerManager.lifecycleObserver);
        // Album list and selection arrive as a Pair of albums and selected index; the selected
        // items arrive as an array that replaces selectedItems.
        pickerManager.getAlbumSelection().observe(getViewLifecycleOwner(), this::onAlbumsChanged);
        pickerManager.getItems().observe(getViewLifecycleOwner(), this::onSelectedItemsChanged);
        // Any touch-down on the open preview closes it through touchListener.
        binding.framePreviewMedia.setOnTouchListener(touchListener);

        FrameLayout adContainer = binding.adContainer;
        boolean isPremiumUser = NbbBilling.getInstance(requireContext()).isPremiumSubsPurchased();
        // Premium subscribers never get a banner; for others, an empty ad unit id also hides the
        // container instead of showing an empty slot.
        if (!isPremiumUser) {
            adContainer.setVisibility(View.VISIBLE);
            String adUnitId = getString(R.string.admob_banner_theme);
            if (!TextUtils.isEmpty(adUnitId)) {
                adView = NbbBannerAd.newInstance(requireActivity(), adUnitId, adContainer);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // The remote-config interval is cast to int before it is passed to the interstitial
        // helper.
        int lessOftenInterstitialAdsInterval = (int) NbbRemoteConfigReader.getInstance(requireContext()).getLessOftenInterstitialAdsInterval();
        interstitialAd = NbbInterstitialAd.getInstance(requireContext(), getString(R.string.admob_interstitial_media_picker), lessOftenInterstitialAdsInterval);
        // The interstitial helper also follows the view lifecycle, so showInterstitialThen must
        // only be called while the view exists.
        getViewLifecycleOwner().getLifecycle().addObserver(interstitialAd.lifecycleObserver);
    }


    /**
     * Displays error messages based on the validation result.
     * This method presents user-friendly error messages as Toasts corresponding to the given error code.
     *
     * @param errorCode The error code representing the type of validation error:
     *                  - -1 for files that cannot be read.
     *                  - -2 for invalid file formats.
     *                  - -3 for videos that are too short.
     *                  For any other code this method does nothing.
     */
    private void showPickerError(int errorCode) {
        int messageResId;
        switch (errorCode) {
            case -3:
                messageResId = R.string.error_too_short_video;
                break;
            case -2:
                messageResId = R.string.error_invalid_format;
                break;
            case -1:
                messageResId = R.string.error_can_no_read;
                break;
            default:
                return;
        }
        ToastMaker.makeText(requireContext(), getString(messageResId), Toast.LENGTH_SHORT).show();
    }

    private void setupTabs() {
        // The child fragment manager and view lifecycle tie the tab fragments to this fragment's
        // view rather than to the activity.
        binding.viewPagerMediaItems.setAdapter(new TabPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle()));
        // The mediator calls configureTab once for each pager position to set that tab's title.
        new TabLayoutMediator(binding.tabLayoutMediaItem, binding.viewPagerMediaItems, this::configureTab).attach();
    }

    /**
     * Handles the result from the activity that picks an image or video using the system picker.
     * If the result is successful, it extracts either a single item or multiple items (via ClipData)
     * from the result data and calls {@link #addMediaFromUri(Uri)} for each item.
     *
     * @param result The result returned by the activity, which includes the result code and any data.
     */
    private void handlePickerResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            ClipData mClipData = data.getClipData();
            // ClipData is present when the picker returns several items; each URI then passes
            // through addMediaFromUri, so each one meets the same one-item limit.
            if (mClipData != null) {
                int itemCount = mClipData.getItemCount();
                int itemStartPosition = selectedItems.length;
                for (int i = 0; i < itemCount; i++) {
                    ClipData.Item item = mClipData.getItemAt(i);
                    addMediaFromUri(item.getUri());
                }
            } else {
                int itemStartPosition = selectedItems.length;
                Uri pickedMediaUri = data.getData();

                if (pickedMediaUri != null) {
                    addMediaFromUri(pickedMediaUri);
                }
            }
        }
    }

    /**
     * Sends a new ArrayList of the selected items to the activity only when the activity
     * implements MediaListListener; otherwise nothing is returned.
     */
    private void returnSelectedMedia() {
        FragmentActivity activity = requireActivity();
        if (activity instanceof MediaListListener) {
            MediaListListener listener = (MediaListListener) activity;

            listener.onMediaLoaded(new ArrayList<>(Arrays.asList(selectedItems)));
        }
    }

    /**
     * The close button first collapses an open album drop-down and finishes the activity only when
     * the drop-down is already closed.
     */
    private void onHeaderClick(View ignore) {
        if (binding.dropDownAlbumsRecyclerView.getVisibility() == View.VISIBLE)
            toggleAlbumDropdown();
        else
            requireActivity().finish();
    }

    private void onAlbumDropdownClick(View ignore) {
        // With no albums loaded the drop-down is not opened, since AlbumAdapter would have no
        // rows.
        if (albums == null || albums.length == 0) return;

        albumAdapter.notifyDataSetChanged();
        toggleAlbumDropdown();
    }

    private void onOpenSystemPickerClick(View ignore) {
        // false leaves the intent untargeted, so any app that handles ACTION_PICK may answer.
        openSystemPicker(false);
    }

    private void onDoneButtonClick(View ignore) {
        onDoneClicked();
    }

    private void showRemoveAllDialog(View ignore) {
        // Clearing all items needs a yes in this dialog; the yes path calls the manager, whose
        // LiveData then empties the strip.
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.remove_all_dialog_message))
                .setPositiveButton(getString(R.string.yes), this::onRemoveAllConfirmed)
                .setNegativeButton(getString(R.string.no), MediaPickerFragment2::onRemoveAllCancelled)
                .show();
    }

    private void onRemoveAllConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        pickerManager.clearItems();
    }

    private static void onRemoveAllCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Stores the manager's album list and selected index, then refreshes the drop-down and its
     * header label.
     */
    private void onAlbumsChanged(Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> p) {
        if (p == null)
            return;

        albums = p.first;
        selectedAlbumIndex = p.second;

        // With an empty list the header label keeps its old text, and albums[selectedAlbumIndex]
        // is never read.
        if (albums.length == 0)
            return;

        albumAdapter.notifyDataSetChanged();

        String albumName = albums[selectedAlbumIndex].name;
        // The two literal names get special labels: "374921" shows the recent-album string,
        // "96858" leaves the label unchanged, and any other name is shown as is.
        if (albumName.equalsIgnoreCase("374921")) {
            binding.txtAlbumDropDown.setText(R.string.common_nbb_recent_album);
        } else if (!albumName.equalsIgnoreCase("96858")) {
            binding.txtAlbumDropDown.setText(albums[selectedAlbumIndex].name);
        }
    }

    /**
     * Mirrors a new selection from the manager into the empty-state text, the delete bar, the done
     * button tint, the counts and the strip.
     */
    private void onSelectedItemsChanged(MediaStoreUtils.PhotoVideoItem[] i) {
        if (i == null) return;
        // itemAdded compares the new length with the old one before the field is overwritten;
        // example: going from 0 to 1 items sets it true.
        boolean itemAdded = selectedItems != null && i.length > selectedItems.length;
        selectedItems = i;

        if (i.length > 0) {
            binding.txtNoSelectPhotos.setVisibility(View.GONE);
            binding.linDeleteItems.setVisibility(View.VISIBLE);
            binding.floatSelectionDone.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.theme_editor_accent)));
        } else {
            binding.txtNoSelectPhotos.setVisibility(View.VISIBLE);
            binding.linDeleteItems.setVisibility(View.GONE);
            binding.floatSelectionDone.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color_disabled)));
        }

        // Counts photos and videos for the header; example: one video and no photos passes 1 and
        // 0, in that order, to select_photos_videos.
        int videoCounts = 0;
        int photoCounts = 0;
        for (MediaStoreUtils.PhotoVideoItem item : selectedItems) {
            if (item.isPhoto) {
                photoCounts += 1;
            } else {
                videoCounts += 1;
            }
        }

        binding.txtSelectPhotoVideos.setText(String.format(getString(R.string.select_photos_videos), videoCounts, photoCounts));
        selectedMediaAdapter.notifyDataSetChanged();
        if (itemAdded) {
            // After an addition, the strip scrolls toward its end so the newest item comes into
            // view.
            binding.selectedMediaItemsRecyclerview.scrollToPosition(selectedItems.length);
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        // position indexes the static tabTitleResIds, so it must be below the tab count that
        // TabPagerAdapter reports from the same array.
        tab.setText(getString(tabTitleResIds[position]));
    }

    @Override
    public void onItemSelected(StatefulPhotoVideoItem item) {
        // A tapped grid item goes through the same validation and one-item limit as a
        // system-picker result.
        addMediaItem(item.filePath, item.isPhoto);
    }

    @Override
    public void onItemChosen(StatefulPhotoVideoItem item) {
        showPreview(item);
        // Pager swiping is turned off while the preview is shown, and onCancelled turns it back
        // on.
        binding.viewPagerMediaItems.setUserInputEnabled(false);
    }

    /**
     * Returns true when it closed an open drop-down and false when it did nothing, so a caller can
     * tell whether the event was used.
     */
    public boolean collapseAlbumDropdownIfOpen() {
        if (binding.dropDownAlbumsRecyclerView.getVisibility() == View.VISIBLE) {
            toggleAlbumDropdown();
            return true;
        }
        return false;
    }

    @Override
    public void onCancelled() {
        stopAndReleasePlayer();
        binding.viewPagerMediaItems.setUserInputEnabled(true);
    }

    private void addMediaItem(String filePath, boolean isPhoto) {
        // Only one item may be selected: with one already chosen, the max-count toast (formatted
        // with 1) is shown and nothing is added.
        if (selectedItems.length >= 1) {
            final String message = String.format(getString(R.string.gallery_item_max_count), 1);
            ToastMaker.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The validator returns 0 for a usable file; -1, -2 and -3 are mapped to toasts by
        // showPickerError.
        int validationResult = MediaFileValidator.validate(requireActivity(), filePath, isPhoto);
        if (validationResult != 0) {
            showPickerError(validationResult);
            return;//exited from addMediaItem
        }

        // The id is the path's hash code. The adapter later fills a duration of -1 by reading the
        // file, so the -1 values mark fields not yet known.
        final MediaStoreUtils.PhotoVideoItem newItem = new MediaStoreUtils.PhotoVideoItem(filePath.hashCode(), "", filePath, -1, -1, isPhoto);
        pickerManager.addItem(newItem);
        // selectedItems changes only in onSelectedItemsChanged, so this reaches onDoneClicked only
        // if the manager's update has already been delivered to that observer.
        if (selectedItems.length == 1) {
            onDoneClicked();
        }
    }

    /**
     * Static, so it reads the static tab arrays rather than instance state; its item count and the
     * titles come from the same array.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager,
                               Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each tab gets its own MediaPickerFragment built from the matching media type string,
            // such as "video" for position 0 in mode 3.
            return MediaPickerFragment.newInstance(tabMediaTypes[position]);
        }

        @Override
        public int getItemCount() {
            return tabTitleResIds.length;
        }
    }

    /**
     * Flips the drop-down's visibility, swaps the header arrow icon and plays the matching slide
     * animation.
     */
    private void toggleAlbumDropdown() {
        Animation slide;
        if (binding.dropDownAlbumsRecyclerView.getVisibility() == View.VISIBLE) {
            binding.dropDownAlbumsRecyclerView.setVisibility(View.GONE);
            binding.txtAlbumDropDown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_vector, 0);
            slide = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up);
        } else {
            binding.dropDownAlbumsRecyclerView.setVisibility(View.VISIBLE);
            binding.txtAlbumDropDown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up_vector, 0);
            slide = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down);
        }

        // The animation starts after the visibility change, so a slide_up plays on a view that is
        // already GONE.
        binding.dropDownAlbumsRecyclerView.startAnimation(slide);
    }

    /**
     * Returns the selection only when exactly one item is chosen; zero shows the prompt toast,
     * more than one shows the max-count toast.
     */
    private void onDoneClicked() {
        if (selectedItems.length == 0) {
            ToastMaker.makeText(requireContext(), getString(R.string.content_selected_photos_or_videos), Toast.LENGTH_SHORT).show();
            return;
        } else if (selectedItems.length > 1) {
            final String message = String.format(getString(R.string.gallery_item_max_count), 1);
            ToastMaker.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The selection goes to the activity only after the interstitial reports an outcome, and
        // runAfterAd ignores the initial null.
        showInterstitialThen(() -> {
            returnSelectedMedia();
        }, true);
    }

    /**
     * Opens the system picker for any MIME type with multiple selection allowed; the result
     * arrives in handlePickerResult.
     */
    private void openSystemPicker(boolean switchAlbum) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);


        if (switchAlbum) {
            final PackageManager pm = requireActivity().getPackageManager();
            // getPackageInfo throws when the package is absent, so the catch leaves the intent
            // untargeted and the picker still opens.
            try {
                // Target Google Photos only when it is installed
                pm.getPackageInfo("com.google.android.apps.photos", PackageManager.GET_ACTIVITIES);
                intent.setPackage("com.google.android.apps.photos");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        pickerLauncher.launch(intent);
    }

    /**
     * Turns a picker URI into a file path; a URI with no resolvable path gets the not-exist toast
     * and is skipped.
     */
    private void addMediaFromUri(Uri uri) {
        if (uri == null)
            return;

        String picturePath = NbbFileUtils.getPath(requireContext(), uri);
        if (TextUtils.isEmpty(picturePath)) {
            ToastMaker.makeText(requireContext(), getString(R.string.gallery_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // Whether the item is a photo is decided from the URI, not from the path.
        addMediaItem(picturePath, NbbFileUtils.isImageFile(requireContext(), uri));
    }

    /**
     * Shows a full-screen preview: photos load through Glide into imgPreview, videos play in
     * playerView.
     */
    private void showPreview(StatefulPhotoVideoItem item) {
        binding.framePreviewMedia.setVisibility(View.VISIBLE);
        // performClick fires the frame's click handling right after it becomes visible.
        binding.framePreviewMedia.performClick();

        if (item.isPhoto) {
            binding.playerView.setVisibility(View.GONE);
            binding.imgPreview.setVisibility(View.VISIBLE);
            Glide.with(this).load(Uri.fromFile(new File(item.filePath)))
                    .placeholder(R.drawable.selected_image_placeholder)
                    .into(binding.imgPreview);
        } else {
            binding.playerView.setVisibility(View.VISIBLE);
            binding.imgPreview.setVisibility(View.GONE);

            String videoPath = item.filePath;
            // An existing player is reused; only the media source is replaced for the new video.
            if (player == null) {
                player = new ExoPlayer.Builder(requireContext()).build();
            }
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(requireContext());
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoPath));
            player.setMediaSource(mediaSource);
            // The video loops until the preview is closed by a touch or by onCancelled.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.prepare();
            binding.playerView.setPlayer(player);
            binding.playerView.requestFocus();
            player.play();
        }


    }

    /**
     * showAd returns LiveData that is observed with the view lifecycle, so the action is dropped
     * if the view is destroyed before an outcome arrives.
     */
    private void showInterstitialThen(Runnable action, boolean isOnCrossAction) {
        interstitialAd.showAd(requireActivity(), isOnCrossAction).observe(getViewLifecycleOwner(), isShown -> runAfterAd(action, isShown));
    }

    //region private class AlbumAdapter
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_album_drop_down, parent, false);
            return new AlbumViewHolder(itemView);
        }

        /**
         * The "96858" row opens the system picker aimed at the photos app instead of selecting an
         * album; any other row asks the manager to select that position.
         */
        private void onAlbumClicked(MediaStoreUtils.NbbMediaAlbum album, int position, View ignore) {

            if (album.name.equalsIgnoreCase("96858")) {
                openSystemPicker(true);
            } else {
                pickerManager.selectAlbum(position);
            }
            // The drop-down is collapsed after either choice.
            toggleAlbumDropdown();

        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {

            // Rows are bound straight from albums, so each notifyDataSetChanged after albums is
            // replaced is what keeps the rows current.
            MediaStoreUtils.NbbMediaAlbum album = albums[position];

            if (album.name.equalsIgnoreCase("374921")) {
                holder.albumNameText.setText(R.string.common_nbb_recent_album);
            } else if (album.name.equalsIgnoreCase("96858")) {
                holder.albumNameText.setText(R.string.google_photo);
                holder.imageCountText.setVisibility(View.GONE);
            } else {
                holder.albumNameText.setText(album.name);
                holder.imageCountText.setVisibility(View.VISIBLE);
            }

            // The counts follow the selected tab: a video tab shows only the video count, a photo
            // tab only the photo count.
            int currentTabPosition = binding.tabLayoutMediaItem.getSelectedTabPosition();
            String selectedMediaType = tabMediaTypes[currentTabPosition];
            String imageCounts;
            if (selectedMediaType.equalsIgnoreCase("video")) {
                imageCounts = String.format(getString(R.string.video_counts), album.videoCount);
            } else if (selectedMediaType.equalsIgnoreCase("photo")) {
                imageCounts = String.format(getString(R.string.image_counts), album.photoCount);
            } else {
                // Example: on the all tab an album with 3 videos and 10 photos shows both
                // formatted strings joined by a comma and two spaces.
                imageCounts = String.format(getString(R.string.video_counts), album.videoCount) + ",  " + String.format(getString(R.string.image_counts), album.photoCount);
            }


            holder.imageCountText.setText(imageCounts);
            // The "96858" row uses a fixed vector icon, and other albums load their cover file at
            // 250 by 250.
            if (album.name.equalsIgnoreCase("96858")) {
                holder.albumThumbnail.setImageResource(R.drawable.google_photos_vector);
            } else {
                Glide.with(MediaPickerFragment2.this).load(album.coverItemFilePath).placeholder(R.drawable.selected_image_placeholder).override(250, 250).into(holder.albumThumbnail);
            }
            // The listener captures the album and the position from this bind, and onAlbumClicked
            // passes that position to the manager.
            holder.itemView.setOnClickListener(v -> onAlbumClicked(album, position, v));
        }

        @Override
        public int getItemCount() {
            // A null albums array is reported as zero rows.
            return albums == null ? 0 : albums.length;
        }

    }
    //endregion

    //region  private class SelectedMediaAdapter
    private class SelectedMediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_selected_media, parent, false);
            return new MediaViewHolder(itemView);
        }

        private void onRemoveClicked(int position, View ignore) {
            // The bound position is sent to the manager, and the strip updates only when the new
            // array comes back through onSelectedItemsChanged.
            pickerManager.removeItem(position);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            // Binds from selectedItems by position, so its order after a drag is the order shown.
            MediaStoreUtils.PhotoVideoItem selectedItem = selectedItems[position];
            if (!selectedItem.isPhoto) {
                holder.durationText.setVisibility(View.VISIBLE);
                // A duration of -1 is read once from the file and stored on the item, so later
                // binds reuse it.
                if (selectedItem.duration == -1) {
                    selectedItem.duration = MediaStoreUtils.getDurationInMilliSecs(selectedItem.filePath);
                }
                // Milliseconds are divided down to whole seconds before formatting; example: 75000
                // ms becomes 75 s, shown as 01:15.
                holder.durationText.setText(DateUtils.formatElapsedTime(selectedItem.duration / 1000));
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            Glide.with(MediaPickerFragment2.this).load(selectedItem.filePath)
                    .override(250, 250).into(holder.mediaThumbnail);
            // The delete button removes the item at the position captured at bind time.
            holder.deleteButton.setOnClickListener(v -> onRemoveClicked(position, v));
        }

        @Override
        public int getItemCount() {
            // The count follows the current selectedItems array, which is empty until the
            // manager's first update.
            return selectedItems.length;
        }

    }
    //endregion

    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView mediaThumbnail;
        private TextView durationText;


        private ImageView deleteButton;

        /**
         * Looks up the thumbnail, duration label and delete button once per row view so binding
         * does not search the layout again.
         */
        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.selectedThumbnail);
            durationText = itemView.findViewById(R.id.txtVideoDuration);
            deleteButton = itemView.findViewById(R.id.imgDelete);
        }

    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumThumbnail;
        private TextView albumNameText;
        private TextView imageCountText;

        /**
         * Looks up the album thumbnail, name and count labels once per drop-down row.
         */
        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumThumbnail = itemView.findViewById(R.id.imgAlbumThumbnail);
            albumNameText = itemView.findViewById(R.id.txtAlbumName);
            imageCountText = itemView.findViewById(R.id.txtImagesCounts);
        }

    }

    //region TouchListener touchListener
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch-down anywhere on the preview closes it and releases the video player.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                NbbLog.i("DOWN");
                stopAndReleasePlayer();
            }
            // Returning false leaves the event unconsumed, so other handlers on the frame still
            // receive it.
            return false;
        }
    };
//endregion
}
