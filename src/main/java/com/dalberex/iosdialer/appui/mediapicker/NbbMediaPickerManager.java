package com.dalberex.iosdialer.appui.mediapicker;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;
import com.dralevo.util.MediaStoreUtils;

import app.permission.PermissionUtils;
import toast.ToastMaker;
import app.util2.SystemUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton that loads the media store albums and keeps track of the selected photos and videos.
 */
public class NbbMediaPickerManager {

    // Singleton stuff:
    private static NbbMediaPickerManager instance;

    /**
     * Returns the singleton instance of {@link NbbMediaPickerManager }.
     *
     * @param context any context; its application context is kept
     */
    public static NbbMediaPickerManager getInstance(Context context) {
        // Lazy creation without locking: this must only be called from one thread, such as the
        // main thread, or two instances can be built.
        if (instance == null) {
            instance = new NbbMediaPickerManager(context);
        }
        return instance;
    }

    // Instance stuff:

    private final Context appContext;

    /**
     * if data is currently being loaded or not.
     */
    private boolean isLoading = false;

    /**
     * Key = album name, value = album object.
     * Used to resolve album from selected photoVideoItems based on a name
     */
    private final MutableLiveData<LinkedHashMap<String, MediaStoreUtils.NbbMediaAlbum>> albums = new MutableLiveData<>();

    /**
     * All albums together with the index of the selected one
     */
    private final MediatorLiveData<Pair<MediaStoreUtils.NbbMediaAlbum[], Integer>> albumSelection = new MediatorLiveData<>();


    /**
     * Selected photos/videos
     */
    private final MediatorLiveData<MediaStoreUtils.PhotoVideoItem[]> photoVideoItems = new MediatorLiveData<>();

    /**
     * photoVideoItems with their meta data
     */
    private final MediatorLiveData<StatefulPhotoVideoItem[]> statefulItems = new MediatorLiveData<>();

    private NbbMediaPickerManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first asked for it.
        this.appContext = context.getApplicationContext();

        // The sources form a chain: albums feed albumSelection, which feeds the selected items,
        // which feed the stateful items; a change at any stage re-runs every later stage.
        albumSelection.addSource(albums, this::onAlbumsLoaded);
        photoVideoItems.addSource(albumSelection, this::onAlbumSelectionChanged);
        statefulItems.addSource(photoVideoItems, this::computeStatefulItems);
    }

    /**
     * Attach this to a lifecycle owner: resuming reloads the albums and destroying clears all four
     * values so stale albums are not shown next time.
     */
    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            requestLoad();
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            NbbLog.i("LifecycleOwner: " + owner.toString());
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            // Clearing albums first lets each source emit down the chain; the later setValue calls
            // then pin every stage to null.
            albums.setValue(null);
            albumSelection.setValue(null);
            photoVideoItems.setValue(null);
            statefulItems.setValue(null);
        }
    };

    //region Observable

    /**
     * All albums together with the index of the selected one.
     */
    public LiveData<Pair<MediaStoreUtils.NbbMediaAlbum[], Integer>> getAlbumSelection() {
        return albumSelection;
    }

    /**
     * Selected photos/videos
     */
    public LiveData<MediaStoreUtils.PhotoVideoItem[]> getItems() {
        return photoVideoItems;
    }

    /**
     * Photos/videos of the selected album with their selection counts
     */
    public LiveData<StatefulPhotoVideoItem[]> getStatefulItems() {
        return statefulItems;
    }
    //endregion

    /**
     * Keeps the given items that still exist: items of the album with key "374921" are kept as they are,
     * items with the same file path are replaced by the album's item, and other readable files
     * get their file data refreshed.
     */
    private List<MediaStoreUtils.PhotoVideoItem> resolveItems(final MediaStoreUtils.PhotoVideoItem[] currentItems) {
        // A null list yields an empty result rather than null, so callers can always convert it to
        // an array.
        if (currentItems == null) {
            return new LinkedList<>();
        }

        LinkedHashMap<String, MediaStoreUtils.NbbMediaAlbum> nameNbbMediaAlbumHashMap = this.albums.getValue();
        if (nameNbbMediaAlbumHashMap == null) {
            return new LinkedList<>();
        }

        // get `selected` album
        MediaStoreUtils.NbbMediaAlbum selectedNbbMediaAlbum = nameNbbMediaAlbumHashMap.get("374921");
        if (selectedNbbMediaAlbum == null) {
            return new LinkedList<>();
        }

        LinkedList<MediaStoreUtils.PhotoVideoItem> photoVideoItems = new LinkedList<>();

        for (MediaStoreUtils.PhotoVideoItem currentItem : currentItems) {
            // Items whose id is still in the album are kept as they are, with no file access.
            if (selectedNbbMediaAlbum.photoVideoItems.containsKey(currentItem.id)) {
                photoVideoItems.add(currentItem);
                continue;
            }

            MediaStoreUtils.PhotoVideoItem similarItem = findSimilarItem(selectedNbbMediaAlbum, currentItem);
            if (similarItem == null) {

                // An item whose path is not in the album is checked on disk; it is kept only if
                // the file can still be read.
                File file = new File(currentItem.filePath);

                // Check if file accessible else probably deletion from Recent might have happened
                if (file.canRead()) {
                    long lastModified = file.lastModified();
                    long currentItemDuration = -1L;

                    // Durations are read only for non-empty videos; photos and empty files keep -1
                    // as their duration.
                    if ((file.length() > 0L) && !currentItem.isPhoto) {
                        currentItemDuration = MediaStoreUtils.getDurationInMilliSecs(file);
                        // Skip the item when its duration can't be read
                        if (currentItemDuration == -1L) {
                            // A video whose duration cannot be read is dropped from the selection.
                            continue;
                        }
                    }

                    currentItem.duration = currentItemDuration;
                    currentItem.dateModified = lastModified;
                    photoVideoItems.add(currentItem);


                } else {
                    NbbLog.i("This item might be deleted in a recent period");
                }

            } else {
                photoVideoItems.add(similarItem);
            }

        }
        return photoVideoItems;
    }

    /**
     * Returns the album's item with the same file path, or null if there is none.
     */
    private MediaStoreUtils.PhotoVideoItem findSimilarItem(MediaStoreUtils.NbbMediaAlbum album,
                                   MediaStoreUtils.PhotoVideoItem subjectPhotoVideoItem) {
        MediaStoreUtils.PhotoVideoItem match = null;

        for (MediaStoreUtils.PhotoVideoItem albumitem : album.photoVideoItems.values()) {
            // Paths are compared ignoring case, so "/DCIM/a.jpg" and "/dcim/A.JPG" count as the
            // same item.
            if (albumitem.filePath.equalsIgnoreCase(subjectPhotoVideoItem.filePath)) {
                match = albumitem;
                break;
            }
        }
        return match;
    }


    /**
     * Converts the album's items to StatefulPhotoVideoItems with their selection counts.
     */
    @NonNull
    private StatefulPhotoVideoItem[] toStatefulItems(
            MediaStoreUtils.NbbMediaAlbum nameNbbMediaAlbumHashmap,
            HashMap<Long, Integer> countMap
    ) {
        // Convert PhotoVideoItem's of given bucket to StatefulPhotoVideoItem by mapping them...
        MediaStoreUtils.PhotoVideoItem[] photoVideoItems = nameNbbMediaAlbumHashmap.photoVideoItems
                .values().toArray(new MediaStoreUtils.PhotoVideoItem[0]);

        LinkedList<StatefulPhotoVideoItem> statefulPhotoVideoItems = new LinkedList<>();

        for (MediaStoreUtils.PhotoVideoItem photoVideoItem : photoVideoItems) {
            // Items with no entry in countMap get a count of 0, so every album item is present in
            // the result.
            Integer selectionCount = countMap.get(photoVideoItem.id);
            if (selectionCount != null) {

                statefulPhotoVideoItems.add(new StatefulPhotoVideoItem(photoVideoItem, selectionCount));

            } else {

                // nothing is selected here
                statefulPhotoVideoItems.add(new StatefulPhotoVideoItem(photoVideoItem, 0));

            }
        }

        return statefulPhotoVideoItems.toArray(new StatefulPhotoVideoItem[0]);
    }

    /**
     * Queries all albums from the media store and posts them.
     * <p>
     * THIS METHOD IS BLOCKING (!)
     */
    private void loadAlbums() {
        // Runs on the background thread from requestLoad, so the result must go through postValue,
        // not setValue.
        final LinkedHashMap<String, MediaStoreUtils.NbbMediaAlbum> nameNbbMediaAlbumHashMap = MediaStoreUtils.queryPhotoVideoItemsFromMediaStore(appContext, 3, 3000);
        albums.postValue(nameNbbMediaAlbumHashMap);
        // Cleared only after posting, so a requestLoad in between is ignored rather than starting
        // a second query.
        isLoading = false;
    }

    //region: About listener on album map
    // STEP 1

    /**
     * Called when the albums are set; publishes them with a valid selected index.
     */
    private void onAlbumsLoaded(LinkedHashMap<String, MediaStoreUtils.NbbMediaAlbum> nameNbbMediaAlbumHashMap) {
        if (nameNbbMediaAlbumHashMap == null) {
            NbbLog.i("nameNbbMediaAlbumHashMap is null");
            // A null or empty album map still publishes an empty array with index 0, so later
            // stages never see stale albums.
            albumSelection.setValue(new Pair<>(new MediaStoreUtils.NbbMediaAlbum[0], 0));
            return;
        }
        MediaStoreUtils.NbbMediaAlbum[] albums = nameNbbMediaAlbumHashMap.values().toArray(new MediaStoreUtils.NbbMediaAlbum[0]);
        if (albums.length == 0) {
            albumSelection.setValue(new Pair<>(new MediaStoreUtils.NbbMediaAlbum[0], 0));
            return;
        }


        Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> current = albumSelection.getValue();
        int index;
        // The previous selected index is kept across reloads and clamped to the last album; with 3
        // albums and index 5 it becomes 2.
        if (current == null || current.first.length == 0) {
            index = 0;
        } else {
            index = current.second;
            if (index >= albums.length) {
                index = albums.length - 1;
            }
        }
        Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> newValue = new Pair<>(albums, index);
        albumSelection.setValue(newValue);
    }
    //endregion

    //region: About listener on album selected
    // STEP 2

    /**
     * Called when the album selection is set; validates that the selected photoVideoItems are valid.
     */
    private void onAlbumSelectionChanged(Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> selection) {
        if (selection == null) {
            // Setting an empty array here drives computeStatefulItems to publish an empty list.
            photoVideoItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }
        MediaStoreUtils.PhotoVideoItem[] currentItems = photoVideoItems.getValue();
        // Before any selection exists the items stay empty; addItem ignores calls until this has
        // run once.
        if (currentItems == null) {
            photoVideoItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }
        List<MediaStoreUtils.PhotoVideoItem> validPhotoVideoItems = resolveItems(currentItems);
        photoVideoItems.setValue(validPhotoVideoItems.toArray(new MediaStoreUtils.PhotoVideoItem[0]));
    }
    //endregion

    //region: About listener on item selected
    // AKA COMPUTING STATEFUL ITEMS
    // STEP 3

    /**
     * Called when the selected photoVideoItems change; marks the items of the selected album
     * with how often they are selected.
     */
    private void computeStatefulItems(MediaStoreUtils.PhotoVideoItem[] selectedItems) {
        if (selectedItems == null) {
            statefulItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }

        LinkedHashMap<String, MediaStoreUtils.NbbMediaAlbum> nameNbbMediaAlbumHashMap = albums.getValue();
        if (nameNbbMediaAlbumHashMap == null) {
            statefulItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }


        Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> selection = albumSelection.getValue();
        if (selection == null) {
            statefulItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }
        MediaStoreUtils.NbbMediaAlbum[] albums = selection.first;
        int selectedAlbumIndex = selection.second;


        // The index is not rechecked here; it relies on onAlbumsLoaded and selectAlbum keeping it
        // below albums.length.
        if (albums.length == 0) {
            statefulItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }

        // get `selected` album
        MediaStoreUtils.NbbMediaAlbum selectedNbbmediaAlbum = nameNbbMediaAlbumHashMap.get(
                selection.first[selectedAlbumIndex].name
        );
        if (selectedNbbmediaAlbum == null) {
            statefulItems.setValue(new StatefulPhotoVideoItem[0]);
            return;
        }


        // Counts how often each id is picked; selecting the same item twice gives it a count of 2.
        HashMap<Long, Integer> countMap = new HashMap<>();
        // fill up count map if there was any selected photoVideoItems
        for (MediaStoreUtils.PhotoVideoItem selectedItem : selectedItems) {
            Integer count = countMap.get(selectedItem.id);
            if (count != null) {
                count += 1;
                countMap.put(selectedItem.id, count);
            } else {
                countMap.put(selectedItem.id, 1);
            }
        }
        statefulItems.setValue(toStatefulItems(selectedNbbmediaAlbum, countMap));
    }
    //endregion

    //region: Methods that trigger re-emitting of the observables

    /**
     * Starts loading the albums on a background thread if the media permission is granted.
     */
    private void requestLoad() {
        if (!PermissionUtils.hasAllPermissions(appContext, SystemUtils.videoPermissions)) {
            // Posting null clears the albums and, through the chain, every later stage.
            albums.postValue(null);
            ToastMaker.makeText(appContext, R.string.please_grant_permission, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only one background load runs at a time; isLoading is reset by loadAlbums.
        if (isLoading) {
            return;
        }

        isLoading = true;

        new Thread(this::loadAlbums).start();
    }

    /**
     * Adds the passed item to the selected items.
     */
    public void addItem(MediaStoreUtils.PhotoVideoItem photoVideoItem) {
        MediaStoreUtils.PhotoVideoItem[] old = this.photoVideoItems.getValue();
        if (old == null) {
            return;
        }


        List<MediaStoreUtils.PhotoVideoItem> forUpdate = new LinkedList<>(Arrays.asList(old));

        forUpdate.add(photoVideoItem);

        this.photoVideoItems.setValue(forUpdate.toArray(new MediaStoreUtils.PhotoVideoItem[0]));
    }

    /**
     * Sets an album as the selected album.
     *
     * @param albumIndex index of such album in the album array
     */
    public void selectAlbum(int albumIndex) {
        Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> albumSelection = this.albumSelection.getValue();
        if (albumSelection == null) {
            return;
        }

        MediaStoreUtils.NbbMediaAlbum[] albums = albumSelection.first;
        // Only the upper bound is checked; a negative index is stored as given.
        if (albumIndex >= albums.length) {
            return;
        }

        Pair<MediaStoreUtils.NbbMediaAlbum[], Integer> newValue = new Pair<>(albums, albumIndex);
        this.albumSelection.setValue(newValue);

    }

    /**
     * Clears the selected items.
     */
    public void clearItems() {
        MediaStoreUtils.PhotoVideoItem[] old = photoVideoItems.getValue();
        if (old == null) {
            return;
        }

        List<MediaStoreUtils.PhotoVideoItem> forUpdate = new LinkedList<>(Arrays.asList(old));

        forUpdate.clear();

        photoVideoItems.setValue(forUpdate.toArray(new MediaStoreUtils.PhotoVideoItem[0]));
    }


    /**
     * Removes the item at the specified position.
     *
     * @param index index of the item to remove.
     */
    public void removeItem(int index) {
        MediaStoreUtils.PhotoVideoItem[] old = photoVideoItems.getValue();
        if (old == null) {
            return;
        }

        // Indexes at or past the end are ignored; a negative index makes the list removal throw.
        if (index >= old.length) {
            return;
        }


        List<MediaStoreUtils.PhotoVideoItem> forUpdate = new LinkedList<>(Arrays.asList(old));

        forUpdate.remove(index);

        photoVideoItems.setValue(forUpdate.toArray(new MediaStoreUtils.PhotoVideoItem[0]));
    }

    //endregion
}
