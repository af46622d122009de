package app.billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.NbbBillingBinding;

import com.android.billingclient.api.SkuDetails;
import com.dalberex.iosdialer.R;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class BillingFragmentTest {

    /** Store details as Play would answer them for a configured SKU. */
    private static SkuDetails storeDetails(NbbSku sku, String price, long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku.sku + "\",\"type\":\"" + (sku.isSubs() ? "subs" : "inapp")
                + "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"title\":\"" + sku.sku + " (iOS Dialer)\",\"description\":\"All features\"}");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void purchaseScreenShowsUnavailableStateThenTheSkuCards() throws Exception {
        // Hosted as ToolXBillingActivity hosts it: its layout, the fragment in its container and
        // NbbBilling's view observer; the billing client is built as MainActivity builds it.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppBillingTheme);
        controller.create();
        NbbBilling billing = NbbBilling.getInstance(activity);
        activity.getLifecycle().addObserver(billing.mainActivityLifecycleObserver);
        NbbBillingBinding host = NbbBillingBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(host.getRoot());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nbbBillingFragmentContainer, BillingFragment.newInstance()).commitNow();
        activity.getLifecycle().addObserver(billing.billingFragmentViewLifecycleObserver);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        View root = host.billingFragmentContainer;
        RecyclerView list = root.findViewById(R.id.list);
        View loading = root.findViewById(R.id.loading);
        TextView error = loading.findViewById(R.id.error_textview);

        // No store on the host: no details arrive and the screen stays in its loading/error state.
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
            shadowOf(Looper.getMainLooper()).idle();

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
        controller.pause().stop().destroy();
    }
}
