/*
 * Loads BillingConstants from the app's SKU asset through the Robolectric application, then checks
 * the full SKU list in order, its split into subscription and in-app lists, and the flags on
 * single entries.
 */
package com.dralevo.billing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingConstantsTest {

    @Test
    public void skuAssetParsesIntoTheSkus() {
        BillingConstants constants = BillingConstants.getInstance(RuntimeEnvironment.getApplication());

        // The three SKUs come back in this order, and the two lists below split them with no SKU
        // in both.
        assertEquals(Arrays.asList("premium_1m", "premium_1y", "premium_lifetime"), constants.getSkus());
        assertEquals(Arrays.asList("premium_1m", "premium_1y"), constants.getSubsSkus());
        assertEquals(Arrays.asList("premium_lifetime"), constants.getInAppSkus());

        // Entries are looked up by SKU id; the yearly plan is the one marked recommended.
        NbbSku yearly = constants.NBB_SKU_LINKED_HASHMAP.get("premium_1y");
        assertEquals("1y", yearly.period);
        assertTrue(yearly.isActive());
        assertTrue(yearly.isRecommended());
        assertFalse(yearly.isLimitedTimePromotion());
        assertTrue(constants.NBB_SKU_LINKED_HASHMAP.get("premium_lifetime").isOnetimeNotConsumable());
    }
}
