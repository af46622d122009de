package com.dalberex.iosdialer.appui.recording;

import androidx.lifecycle.MutableLiveData;

public class RecordingManager {

    /**
     * Shared by every caller; no instance state is kept here.
     */
    static Recording[] recordings;
    static MutableLiveData<Recording[]> liveData;

}
