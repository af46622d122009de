package com.dalberex.iosdialer.appui.recording;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class RecordingManager$1 implements DefaultLifecycleObserver {
    RecordingManager$1() {
    }

    /**
     * Republishes the current array on each resume, so observers see it again even when unchanged.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        RecordingManager.liveData.setValue(RecordingManager.recordings);
    }
}
