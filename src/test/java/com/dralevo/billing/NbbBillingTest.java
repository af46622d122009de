package com.dralevo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbPurchase;
import com.dralevo.util.preference.NbbBillingPref2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The premium flag: MainActivity builds and connects the billing client; with no store on
 * the host nothing connects and every SKU reads unpaid. A purchase the store's stand-in hands over
 * still has to pass the signature check against Core.getBillingKey(), whose stand-in has no key.
 */
@RunWith(RobolectricTestRunner.class)
public class NbbBillingTest {

    /**
     * Each test starts with new NbbBilling and NbbBillingPref2 singletons, so a purchased flag or
     * client from an earlier test does not carry over.
     */
    @Before
    public void setUp() throws Exception {
        // The billing client registers its purchase receiver on NbbBilling's own context.
        AppStarter.forgetSingletons(NbbBilling.class, NbbBillingPref2.class);
    }

    /**
     * Launches MainActivity from the launcher intent, as a user would. It then runs the main
     * looper for a second so the billing connection begun during setup has settled before anything
     * is read.
     */
    private static MainActivity launchMain() {
        Context app = AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void reportsUnpaidWhenNoStoreAnswers() {
        MainActivity activity = launchMain();
        NbbBilling billing = NbbBilling.getInstance(activity);

        // No Play Store on the host: the connection fails, nothing is queried, nothing is owned.
        assertFalse(billing.isBillingClientReady());
        assertFalse(billing.isPremiumSubsPurchased());
        for (String sku : BillingConstants.getInstance(activity).getSkus()) {
            assertFalse(sku, billing.isPurchased(sku));
        }
        assertNull(billing.getNbbSkuDetailsCollection().getValue());
    }

    @Test
    public void aPurchaseFromTheStoreFailsTheCheck() throws Exception {
        InAppBillingService store = AppStarter.registerBillingStore();
        MainActivity activity = launchMain();
        NbbBilling billing = NbbBilling.getInstance(activity);
        ThemeHost.waitFor("the store's details", () -> billing.getNbbSkuDetailsCollection().getValue() != null);
        List<List<NbbPurchase>> reported = new ArrayList<>();
        // Observed with the activity as owner, so events reach the list only while it is started;
        // setup() has already resumed it.
        billing.getNewPurchaseEvent().observe(activity, reported::add);

        // The test has the store's purchase sheet hand over a purchase signed with a real RSA key.
        String json = "{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"premium_1y\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-a\",\"acknowledged\":false}";
        // The key pair is made here, so the signature over json is genuine but made with a key
        // that Core.getBillingKey() does not return.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // This is the same algorithm SecurityTest shows verifyPurchase accepting, so a refusal
        // cannot come from an algorithm mismatch.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(json.getBytes());
        store.handOverPurchase(json, Base64.getEncoder().encodeToString(signer.sign()));
        billing.initiatePurchaseFlow(activity, billing.getNbbSkuDetailsCollection().getValue().get("premium_1y"));
        AppStarter.answerPurchaseFlow(activity, store);

        // The app has no key to check against: nothing verifies, nothing is new, still unpaid,
        // though the store now lists the purchase as owned.
        assertEquals(1, reported.size());
        // The event fires once with an empty list. The flow did report back, and the unverified
        // purchase was dropped from the list rather than the event being skipped.
        assertTrue(reported.get(0).isEmpty());
        assertFalse(billing.isPurchased("premium_1y"));
        assertFalse(billing.isPremiumSubsPurchased());
    }

    @Test
    public void onlyAPremiumSubscriptionOpensThePremiumGate() {
        // Built on the application without launching MainActivity; only the stored flags are read
        // here.
        NbbBilling billing = NbbBilling.getInstance(RuntimeEnvironment.getApplication());
        NbbBillingPref2 prefs = NbbBillingPref2.getInstance(RuntimeEnvironment.getApplication());
        try {
            // The code's own purchased flag, set by the test: a one-time item is not premium...
            prefs.setPurchased("premium_lifetime", true);
            // premium_lifetime is the in-app SKU, so its flag alone keeps the premium gate shut.
            assertFalse(billing.isPremiumSubsPurchased());
            // ...a subscription is.
            prefs.setPurchased("premium_1y", true);
            assertTrue(billing.isPremiumSubsPurchased());
        } finally {
            // The finally clears both flags even when an assertion fails.
            prefs.setPurchased("premium_lifetime", false);
            prefs.setPurchased("premium_1y", false);
        }
        // Once both flags are cleared the gate closes again, so isPremiumSubsPurchased reads the
        // flags each time rather than keeping its first answer.
        assertFalse(billing.isPremiumSubsPurchased());
    }
}
