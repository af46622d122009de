package com.dralevo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dralevo.util.NbbXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdsStandInTest {

    @Test
    public void bannerLoadEndsInNoFillOnTheMainLooper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);

        AdView adView = NbbBannerAd.newInstance(activity, "unit", container);
        assertEquals(1, container.getChildCount());

        final LoadAdError[] error = new LoadAdError[1];
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                error[0] = loadAdError;
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        assertNull(error[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error[0].getCode());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void interstitialLoadNeverHandsOutAnAd() {
        final boolean[] loaded = {false};
        final boolean[] failed = {false};
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        loaded[0] = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        failed[0] = true;
                    }
                });
        ShadowLooper.idleMainLooper();
        assertFalse(loaded[0]);
        assertTrue(failed[0]);
    }

    @Test
    public void consentUpdateSucceedsAndAdsMayBeRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        final boolean[] updated = {false};
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(),
                () -> updated[0] = true, formError -> { });
        final boolean[] dismissed = {false};
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> dismissed[0] = formError == null);
        ShadowLooper.idleMainLooper();
        assertTrue(updated[0]);
        assertTrue(dismissed[0]);
        assertTrue(info.canRequestAds());
        assertEquals(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED, info.getPrivacyOptionsRequirementStatus());
    }

    @Test
    public void remoteConfigKeepsTheAssetDefaultsWhenFetchFindsNoServer() {
        Context context = RuntimeEnvironment.getApplication();
        // No google_app_id resource: FirebaseApp declines to initialize, without throwing.
        FirebaseApp.initializeApp(context);

        Map<String, Object> defaults = new HashMap<>();
        NbbXmlParser.parseXml(context, "nbb_remote_config_defaults.xml", new NbbXmlParser.OnParseElementListener() {
            @Override
            public void onParseElement(Element node) {
                if (node.getTagName().equalsIgnoreCase("item") && node.hasAttribute("key"))
                    defaults.put(node.getAttribute("key"), node.getTextContent());
            }

            @Override
            public void onParseComment(Comment node) {
            }
        });
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(defaults);

        Task<Void> fetch = config.fetch(0);
        ShadowLooper.idleMainLooper();
        assertTrue(fetch.isComplete());
        assertFalse(fetch.isSuccessful());

        assertEquals(60, config.getLong("interstitial_ads_interval"));
        assertTrue(config.getBoolean("rate_after_set_theme"));
        assertEquals("", config.getString("call_themes_108"));
        assertTrue(config.getString("version_update").contains("\"targetVersion\":0"));
    }
}
