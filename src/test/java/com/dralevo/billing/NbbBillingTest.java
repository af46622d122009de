package com.dralevo.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dalberex.iosdialer.R;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.util.preference.NbbBillingPref2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NbbBillingTest {

    @Test
    public void reportsUnpaidWhenNoStoreAnswers() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppBillingTheme);
        controller.create();
        NbbBilling billing = NbbBilling.getInstance(controller.get());

        // As MainActivity does: the client is built and connects while the activity is created.
        controller.get().getLifecycle().addObserver(billing.mainActivityLifecycleObserver);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // No Play Store on the host: the connection fails, nothing is queried, nothing is owned.
        assertFalse(billing.isBillingClientReady());
        assertFalse(billing.isPremiumSubsPurchased());
        for (String sku : BillingConstants.getInstance(RuntimeEnvironment.getApplication()).getSkus()) {
            assertFalse(sku, billing.isPurchased(sku));
        }
        assertNull(billing.getNbbSkuDetailsCollection().getValue());
        controller.pause().stop().destroy();
    }

    @Test
    public void onlyAPremiumSubscriptionOpensThePremiumGate() {
        NbbBilling billing = NbbBilling.getInstance(RuntimeEnvironment.getApplication());
        NbbBillingPref2 prefs = NbbBillingPref2.getInstance(RuntimeEnvironment.getApplication());
        try {
            // The code's own purchased flag, set by the test: a one-time item is not premium...
            prefs.setPurchased("premium_lifetime", true);
            assertFalse(billing.isPremiumSubsPurchased());
            // ...a subscription is.
            prefs.setPurchased("premium_1y", true);
            assertTrue(billing.isPremiumSubsPurchased());
        } finally {
            prefs.setPurchased("premium_lifetime", false);
            prefs.setPurchased("premium_1y", false);
        }
        assertFalse(billing.isPremiumSubsPurchased());
    }
}
