/*
 * Picker callback: either an item is chosen or picking is cancelled.
 */
package listeners;

import com.dalberex.iosdialer.appui.mediapicker.StatefulPhotoVideoItem;

public interface PhotoPickerListener {
    void onItemChosen(StatefulPhotoVideoItem stPhotoVideo);

    void onCancelled();
}
