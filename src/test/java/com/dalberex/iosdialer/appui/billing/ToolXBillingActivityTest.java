package com.dalberex.iosdialer.appui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import app.dialogs.SettingsDialogFragment;

/**
 * I1: the purchase screen, opened from the settings sheet's premium row on the main screen. No
 * store answers on this host: BillingFragment stays in its loading/unavailable state. Details as
 * the store would publish them turn into the SKU cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolXBillingActivityTest {

    /** Store details as Play would answer them for a configured SKU. */
    private static SkuDetails storeDetails(NbbSku sku, String price, long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku.sku + "\",\"type\":\"" + (sku.isSubs() ? "subs" : "inapp")
                + "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"title\":\"" + sku.sku + " (iOS Dialer)\",\"description\":\"All features\"}");
    }

    /** Main screen → options button → settings sheet → premium row: the intent it starts. */
    private static Intent premiumRowIntent() {
        Context app = AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.imgMenuSettings).performClick();
        ShadowLooper.idleMainLooper();
        SettingsDialogFragment sheet = (SettingsDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SettingsDialogFragment");
        sheet.requireDialog().findViewById(R.id.relPremiumZon).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void purchaseScreenShowsTheUnavailableStateThenTheSkuCards() throws Exception {
        Intent intent = premiumRowIntent();
        assertEquals(ToolXBillingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ToolXBillingActivity> controller = Robolectric.buildActivity(ToolXBillingActivity.class, intent).setup();
        ToolXBillingActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        View root = activity.binding.billingFragmentContainer;
        RecyclerView list = root.findViewById(R.id.list);
        View loading = root.findViewById(R.id.loading);
        TextView error = loading.findViewById(R.id.error_textview);

        // No store on the host: the client never connects, no details arrive and the screen stays
        // in its loading/error state.
        NbbBilling billing = NbbBilling.getInstance(activity);
        assertFalse(billing.isBillingClientReady());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.loading_info), error.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // Details for the configured SKUs, as the store's answer would publish them.
        LinkedHashMap<String, NbbSkuDetails> details = new LinkedHashMap<>();
        long micros = 990000;
        for (NbbSku sku : BillingConstants.getInstance(activity).NBB_SKU_LINKED_HASHMAP.values()) {
            details.put(sku.sku, new NbbSkuDetails(sku, storeDetails(sku, "$" + (micros / 1000000.0), micros)));
            micros *= 10;
        }
        MutableLiveData<LinkedHashMap<String, NbbSkuDetails>> published =
                (MutableLiveData<LinkedHashMap<String, NbbSkuDetails>>) billing.getNbbSkuDetailsCollection();
        try {
            published.setValue(details);
            ShadowLooper.idleMainLooper();

            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(3, list.getAdapter().getItemCount());

            RecyclerView.ViewHolder yearly = list.findViewHolderForAdapterPosition(1);
            assertNotNull(yearly);
            View card = yearly.itemView;
            assertEquals("premium_1y ", ((TextView) card.findViewById(R.id.title)).getText().toString());
            assertEquals("$9.9", ((TextView) card.findViewById(R.id.price)).getText().toString());
            assertEquals(activity.getString(R.string.recommended), ((TextView) card.findViewById(R.id.label)).getText().toString());
            assertEquals(activity.getString(R.string.button_buy), ((TextView) card.findViewById(R.id.state_button)).getText().toString());
        } finally {
            published.setValue(null);
        }

        activity.binding.closeIcon.performClick();
        assertTrue(activity.isFinishing());
    }
}
