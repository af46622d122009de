/*
 * Sets up application-wide services when the process starts and publishes the application object
 * as a static singleton. Media setup runs only on ARM chips. The default night mode is set to -1,
 * AppCompat's follow-system mode, before the remote-config reader and the app-open ad singletons
 * are created.
 */
package com.dalberex.iosdialer;

import androidx.appcompat.app.AppCompatDelegate;

import application.BaseApplication;
import com.dalberex.iosdialer.ad.AppOpenAd;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.selbetix.bzmedia.BZMedia;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

public class App extends BaseApplication {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static App instance;
    public AppOpenAd appOpenAd;
    private NbbRemoteConfigReader remoteConfigReader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NbbLog.init(false);
        if (NbbUtils.isRunningOnArmChip()) {
            BZMedia.init(getApplicationContext(), false);
        }
        Core.init(this, false);
        AppCompatDelegate.setDefaultNightMode(-1);
        this.remoteConfigReader = NbbRemoteConfigReader.getInstance(this);
        this.appOpenAd = AppOpenAd.getInstance(this);
    }
}
