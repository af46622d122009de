/*
 * Keeps a shared static array of recordings and a LiveData, and each ResumeObserver pushes that
 * array into the LiveData whenever its lifecycle owner resumes.
 */
package com.dalberex.iosdialer.appui.recording;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public class RecordingManager {

    static Recording[] recordings;
    static MutableLiveData<Recording[]> liveData;

    static class ResumeObserver implements DefaultLifecycleObserver {
        ResumeObserver() {
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            RecordingManager.liveData.setValue(RecordingManager.recordings);
        }
    }
}
