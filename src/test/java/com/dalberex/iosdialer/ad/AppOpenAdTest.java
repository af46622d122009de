package com.dalberex.iosdialer.ad;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.dalberex.iosdialer.App;
import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dralevo.log.NbbLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * App.onCreate makes the app-open ad; when the app comes to the foreground (a dark-mode device,
 * no call, unpaid) it asks AdMob for an app-open ad, and the stand-in answers no fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "night")
public class AppOpenAdTest {

    @After
    public void tearDown() {
        // init(true) in the test would otherwise keep logging into later tests.
        Timber.uprootAll();
        NbbLog.init(false);
    }

    @Test
    public void comingToTheForegroundAsksForAnAppOpenAdAndGetsNoFill() throws Exception {
        // Logging must be on for ShadowLog to capture the ad's failure message.
        NbbLog.init(true);
        Application app = AppStarter.holdRoleAndPermissions();
        // App.onCreate's singleton, made for this test's application (in one JVM the first test's
        // App made it).
        AppStarter.forgetSingletons(AppOpenAd.class);
        ((App) app).appOpenAd = AppOpenAd.getInstance(app);
        // What Android does at process start: the manifest's androidx.startup provider attaches
        // ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // One second of looper time lets the load request and its failure callback run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The text must match the no-fill report exactly.
        assertTrue(ShadowLog.getLogsForTag("NbbAppOpenAd").stream()
                .anyMatch(log -> log.msg.equals("onAdFailedToLoad No fill.")));
    }
}
