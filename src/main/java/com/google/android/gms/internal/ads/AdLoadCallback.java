/*
 * Updates the ad held by its owner while locked on that owner. A successful load releases any
 * previous ad, stores the new one and activates it. A failed load just clears the stored ad.
 */
package com.google.android.gms.internal.ads;

final class AdLoadCallback implements AdLoadListener {
    final AdHolder owner;

    @Override
    public final void onFailure() {
        synchronized (this.owner) {
            AdHolder.setCurrentAd(this.owner, null);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // A result that is not a LoadedAd throws ClassCastException before the lock is taken.
        LoadedAd ad = (LoadedAd) result;
        synchronized (this.owner) {
            AdHolder holder = this.owner;
            if (AdHolder.getCurrentAd(holder) != null) {
                AdHolder.getCurrentAd(holder).release();
            }
            AdHolder.setCurrentAd(this.owner, ad);
            AdHolder.getCurrentAd(this.owner).activate();
        }
    }

    AdLoadCallback(AdHolder holder) {
        this.owner = holder;
    }
}
