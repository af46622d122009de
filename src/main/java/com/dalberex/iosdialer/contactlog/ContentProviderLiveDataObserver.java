/*
 * On the owner's destroy event, runs the default handler, then calls detach on
 * ContactLiveData.getProvider(null).
 */
package com.dalberex.iosdialer.contactlog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class ContentProviderLiveDataObserver implements DefaultLifecycleObserver {
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        ContactLiveData.getProvider(null).detach();
    }
}
