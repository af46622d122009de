/*
 * Live event that removes an owner's earlier observers before adding a new one, so each owner
 * keeps at most one.
 */
package com.dralevo.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class SingleLiveEventWithSingleObserver<T> extends SingleLiveEvent<T> {
    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer){
        removeObservers(owner);
        super.observe(owner, observer);
    }
}
