/*
 * Callback invoked when a photo or video item is selected.
 */
package listeners;

import com.dalberex.iosdialer.appui.mediapicker.StatefulPhotoVideoItem;

public interface PhotoItemListener {
    void onItemSelected(StatefulPhotoVideoItem stPhotoVideo);
}
