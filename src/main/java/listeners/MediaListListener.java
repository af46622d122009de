/*
 * Callback that receives the photo and video items once loaded.
 */
package listeners;

import com.dralevo.util.MediaStoreUtils;

import java.util.ArrayList;

public interface MediaListListener {
    void onMediaLoaded(ArrayList<MediaStoreUtils.PhotoVideoItem> photoVideoItems);
}
