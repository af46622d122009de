/*
 * Copies a media item together with how many times it appears in the current selection, for the
 * picker grid to draw.
 */
package com.dalberex.iosdialer.appui.mediapicker;

import com.dralevo.util.MediaStoreUtils;

/**
 * Keep track of the picked/selected PhotoItems.
 */
public class StatefulPhotoVideoItem extends MediaStoreUtils.PhotoVideoItem {


    /**
     * 0 means not selected; above 1 means added more than once.
     */
    public int selectionCount;

    public StatefulPhotoVideoItem(MediaStoreUtils.PhotoVideoItem base, int selectionCount) {
        super(base.id, base.albumName, base.filePath, base.dateModified, base.duration, base.isPhoto);

        this.selectionCount = selectionCount;
    }
}
