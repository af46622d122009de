/*
 * Configures the app-open ad for this app as one process-wide instance. It blocks the ad during a
 * call or when the system is not in dark mode, and reads the ad unit id from a string resource.
 */
package com.dalberex.iosdialer.ad;

import android.app.Application;
import android.content.Context;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.service.CallService;
import com.dralevo.ads.NbbAppOpenAd;

import app.util2.SystemUtils;

public class AppOpenAd extends NbbAppOpenAd {
    private static AppOpenAd instance;
    private Context context;

    protected AppOpenAd(Application application) {
        super(application);
        this.context = application.getApplicationContext();
    }

    /**
     * The first call creates the instance; later calls return that same instance and ignore their
     * argument.
     */
    public static AppOpenAd getInstance(Application application) {
        if (instance == null) {
            instance = new AppOpenAd(application);
        }
        return instance;
    }

    @Override
    protected boolean isAdBlocked() {
        // Example: light mode with no active call gives true, so the ad is blocked; only dark mode
        // with no call lets it show.
        return CallService.isInCall() || !SystemUtils.isDarkMode(this.context);
    }

    @Override
    public String getAppOpenAdId() {
        return this.context.getString(R.string.admob_open_ad);
    }
}
