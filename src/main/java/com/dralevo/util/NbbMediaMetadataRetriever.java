/*
 * Makes close() release the retriever and print, rather than throw, any IOException from
 * release().
 */
package com.dralevo.util;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class NbbMediaMetadataRetriever extends MediaMetadataRetriever {

    @Override
    public void close() {
        try {
            release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
