/*
 * Shows the premium offer dialog on a bare AppCompatActivity and records the integers posted on
 * its tag. It then publishes fake store details for every known SKU through NbbBilling's LiveData.
 * Until those arrive the dialog shows the spinner and the loading title; afterwards the spinner is
 * hidden and the title comes from the recommended SKU with its parenthesized store suffix cut.
 * Finally the test checks that more options starts ToolXBillingActivity and that closing removes
 * the fragment and posts exactly one 0.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.billing.ToolXBillingActivity;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.util.NbbEvent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The premium offer: PremiumActivityLauncher.showWhenActive(fm, owner), as the locked theme
 * and ringtone screens call it. It waits for the store's details (none come on this host), then
 * shows the recommended SKU; "more options" opens the purchase screen; closing posts 0 on its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityLauncherTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheRecommendedOfferAndOpensThePurchaseScreen() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        // The activity is the observer's owner, and setup() has already started it, so events
        // reach the list.
        NbbEvent2.getInstance().getEvent(PremiumActivityLauncher.dialogTag)
                .observe(activity, b -> results.add(NbbEvent2.getInt(b)));
        // LiveData replays its latest value to a new observer, so idling and then clearing drops
        // any value left on the tag.
        ShadowLooper.idleMainLooper();
        results.clear();

        PremiumActivityLauncher.showWhenActive(activity.getSupportFragmentManager(), activity);
        ShadowLooper.idleMainLooper();
        PremiumActivityLauncher fragment = (PremiumActivityLauncher) activity.getSupportFragmentManager()
                .findFragmentByTag(PremiumActivityLauncher.dialogTag);
        assertNotNull(fragment);
        Dialog dialog = fragment.requireDialog();
        TextView title = dialog.findViewById(R.id.txtFreeTrial);

        // No store answers: the spinner and the loading title stay.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spinner).getVisibility());
        assertEquals(activity.getString(R.string.loading_info), title.getText().toString());

        // A LinkedHashMap keeps the iteration order of NBB_SKU_LINKED_HASHMAP.
        LinkedHashMap<String, NbbSkuDetails> details = new LinkedHashMap<>();
        for (NbbSku sku : BillingConstants.getInstance(activity).NBB_SKU_LINKED_HASHMAP.values()) {
            // Each SkuDetails is parsed from store-style JSON. Its productId and type (subs or
            // inapp) come from the SKU, the price is $1, and the title is the SKU id followed by a
            // parenthesized suffix.
            details.put(sku.sku, new NbbSkuDetails(sku, new SkuDetails("{\"productId\":\"" + sku.sku
                    + "\",\"type\":\"" + (sku.isSubs() ? "subs" : "inapp") + "\",\"price\":\"$1\","
                    + "\"price_amount_micros\":1000000,\"price_currency_code\":\"USD\",\"title\":\"" + sku.sku
                    + " (iOS Dialer)\",\"description\":\"All features\"}")));
        }
        // The cast lets the test publish values itself on the collection NbbBilling exposes.
        MutableLiveData<LinkedHashMap<String, NbbSkuDetails>> published = (MutableLiveData<LinkedHashMap<String, NbbSkuDetails>>)
                NbbBilling.getInstance(activity).getNbbSkuDetailsCollection();
        // The finally block puts the shared value back to null even if idling throws, so later
        // tests do not see these fake details.
        try {
            published.setValue(details);
            ShadowLooper.idleMainLooper();
        } finally {
            published.setValue(null);
        }
        assertEquals(View.GONE, dialog.findViewById(R.id.spinner).getVisibility());
        // The recommended SKU is premium_1y: its title loses the parenthesized suffix and keeps
        // the space before it, as TitleCleanerTest shows.
        assertEquals("premium_1y ", title.getText().toString());

        dialog.findViewById(R.id.btnMoreOptions).performClick();
        // Robolectric records the intent the click started without running that activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToolXBillingActivity.class.getName(), next.getComponent().getClassName());

        dialog.findViewById(R.id.imgClose).performClick();
        // Idling lets the dismissal commit and lets the close event reach the observer.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PremiumActivityLauncher.dialogTag));
        // A single 0 means that neither showing the dialog, publishing the details nor the
        // more-options click posted anything on the tag.
        assertEquals(List.of(0), results);
    }
}
