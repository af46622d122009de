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

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.log.NbbLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.dialogs.SettingsDialogFragment;

/**
 * The purchase screen, opened from the settings sheet's premium row on the main screen, with
 * the store's billing service stand-in on the host: its catalogue turns into the SKU cards, and Buy
 * runs the purchase flow, which the store's sheet ends unpaid (the user cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolXBillingActivityTest {

    /** Main screen → options button → settings sheet → premium row: the intent it starts. */
    private static Intent premiumRowIntent() {
        // This also returns the application that the intents below are built from.
        Context app = AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // One second covers MainActivity's start-up work, which it posts 300 ms after its first
        // resume, before the options button is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.imgMenuSettings).performClick();
        // Idling with no time runs the posted fragment transaction, so the sheet can be found by
        // its tag.
        ShadowLooper.idleMainLooper();
        SettingsDialogFragment sheet = (SettingsDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SettingsDialogFragment");
        sheet.requireDialog().findViewById(R.id.relPremiumZon).performClick();
        // This takes the intent off the queue; the assertion stops the test here if the row
        // started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseScreenShowsTheStoreCardsAndBuyEndsUnpaid() throws Exception {
        // The service is registered before any screen opens, so the billing client's bind resolves
        // to it.
        InAppBillingService store = AppStarter.registerBillingStore();
        NbbLog.init(true); // the app's log, where it reports the purchase flow's end
        Intent intent = premiumRowIntent();
        assertEquals(ToolXBillingActivity.class.getName(), intent.getComponent().getClassName());
        ToolXBillingActivity activity = Robolectric.buildActivity(ToolXBillingActivity.class, intent).setup().get();
        RecyclerView list = activity.binding.billingFragmentContainer.findViewById(R.id.list);
        // The catalogue arrives through the billing client asynchronously; the cards exist only
        // once all three are bound.
        ThemeHost.waitFor("the SKU cards", () -> list.getAdapter().getItemCount() == 3);

        // The store's titles (less the app name in parentheses) and prices; the yearly
        // subscription is the recommended one.
        View monthly = list.findViewHolderForAdapterPosition(0).itemView;
        View yearly = list.findViewHolderForAdapterPosition(1).itemView;
        // The trailing space is what is left after the parenthesised app name is cut from the
        // store title.
        assertEquals("Premium, monthly ", text(monthly, R.id.title));
        assertEquals("$2.99", text(monthly, R.id.price));
        // Only the recommended card shows a label.
        assertEquals(View.GONE, monthly.findViewById(R.id.label).getVisibility());
        assertEquals("Premium, yearly ", text(yearly, R.id.title));
        assertEquals("$19.99", text(yearly, R.id.price));
        assertEquals(activity.getString(R.string.recommended), text(yearly, R.id.label));
        assertEquals(activity.getString(R.string.button_buy), text(yearly, R.id.state_button));

        yearly.findViewById(R.id.state_button).performClick();
        // The store sheet's answer decides how the flow ends; here it ends cancelled.
        AppStarter.answerPurchaseFlow(activity, store);

        assertTrue(ShadowLog.getLogsForTag("NbbBillingProvider").stream()
                .anyMatch(log -> log.msg.equals("onPurchasesUpdated: User canceled the purchase")));
        NbbBilling billing = NbbBilling.getInstance(activity);
        assertFalse(billing.isPremiumSubsPurchased());
        // After a cancelled flow, no SKU may count as bought.
        for (String sku : BillingConstants.getInstance(activity).getSkus()) {
            assertFalse(sku, billing.isPurchased(sku));
        }

        activity.binding.closeIcon.performClick();
        // isFinishing turns true as soon as finish() is called, before destroy runs.
        assertTrue(activity.isFinishing());
    }
}
