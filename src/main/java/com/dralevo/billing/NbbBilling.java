/*
 * Keeps a single billing controller that owns a Play Billing client, queries purchases and SKU
 * details, checks purchase signatures, and publishes the results. mainActivityLifecycleObserver
 * builds and connects the client in onCreate, and a successful setup runs queryPurchases and
 * queryNbbSkuDetailsAsync. Purchase results are stored as per-SKU flags in prefs and passed to the
 * repository, while SKU details are published through skuDetailsLiveData. That mediator also
 * listens to the repository's purchase LiveData, so purchase changes rewrite the isPurchased flags
 * on the details. Subscription and in-app queries are chained through a next Runnable that shares
 * one result list, and only the last step of a chain processes the results. Until onCreate has
 * run, billingClient is null.
 */
package com.dralevo.billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbBillingRepository;
import com.dralevo.billing.data.NbbPurchase;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.util.SingleLiveEvent;
import com.dralevo.util.preference.NbbBillingPref2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The class implements DefaultLifecycleObserver but overrides none of its callbacks; all lifecycle
 * handling lives in the two observer fields near the end.
 */
public class NbbBilling implements DefaultLifecycleObserver {

    /**
     * Static field, reassigned from Core inside getInstance after Core.init; verifySignature reads
     * it for every purchase check.
     */
    private static String billingKey = "";
    private final Context context;
    private BillingClient billingClient;
    private final BillingConstants billingConstants;
    private final NbbBillingRepository billingRepository;
    private final LiveData<List<NbbPurchase>> purchasesLiveData;
    private final NbbBillingPref2 prefs;
    /**
     * Maps each SKU string to its details, in the order of
     * billingConstants.NBB_SKU_LINKED_HASHMAP. It is filled by querySkuDetails and updated in
     * place by onPurchasesChanged.
     */
    private final MediatorLiveData<LinkedHashMap<String, NbbSkuDetails>> skuDetailsLiveData = new MediatorLiveData<>();
    private final SingleLiveEvent<List<NbbPurchase>> newPurchaseEvent = new SingleLiveEvent<>();
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile NbbBilling instance;
    private static final Object instanceLock = new Object();

    private NbbBilling(final Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // that is passed in.
        this.context = context.getApplicationContext();

        billingConstants = BillingConstants.getInstance(context);
        billingRepository = NbbBillingRepository.getInstance(context);
        purchasesLiveData = billingRepository.nbbPurchasesLiveData;
        // While the mediator has active observers, every change to the repository's purchase list
        // runs onPurchasesChanged.
        skuDetailsLiveData.addSource(purchasesLiveData, this::onPurchasesChanged);
        prefs = NbbBillingPref2.getInstance(context);
    }

    /**
     * Uses double-checked locking. Core.init and the key reload run for each caller that saw null
     * before the lock, even if another thread created the instance in the meantime.
     */
    public static NbbBilling getInstance(Context context){
        if (instance == null) {
            synchronized(instanceLock){
                Core.init(context,false);
                billingKey = Core.getBillingKey();
                if (instance == null) {
                    instance = new NbbBilling(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the active subscription marked as recommended, or else the cheapest
     * active subscription of the collection.
     *
     * @param neededSkuDetailsCollection sku details to choose from
     * @return recommended SkuDetails or null if the collection holds no active subscription
     */
    public static NbbSkuDetails getRecommendedSkuDetailsFromSkuDetailsCollection(Collection<NbbSkuDetails> neededSkuDetailsCollection){
        NbbSkuDetails currentSkuDetails, cheapestSkuDetails = null;

        for (NbbSkuDetails skuDetails : neededSkuDetailsCollection) {
            currentSkuDetails = skuDetails;

            // Entries that are inactive or are not subscriptions are skipped entirely. The first
            // recommended entry, in iteration order, is returned at once.
            if (!currentSkuDetails.isActive() || !currentSkuDetails.isSubs()) {
                continue;
            }

            if (currentSkuDetails.isRecommended()){
                return currentSkuDetails;
            }

            // compare prices
            if (cheapestSkuDetails == null || currentSkuDetails.priceAmount < cheapestSkuDetails.priceAmount) {
                cheapestSkuDetails = currentSkuDetails;
            }
        }

        return cheapestSkuDetails;
    }

    /**
     * A successful setup starts both queries. A disconnect is only logged; the client reconnects
     * the next time runWhenReady finds it not ready.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                queryPurchases();
                queryNbbSkuDetailsAsync();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            NbbLog.i("NbbBillingProvider", "onBillingServiceDisconnected");
        }
    };

    /**
     * result is shared by every call in one chain, and next, when non-null, is the following query
     * in that chain.
     */
    private void querySkuDetails(final List<String> skuList, final String type, final List<SkuDetails> result, final Runnable next){
        runWhenReady(new Runnable() {
            @Override
            public void run() {

            // Collects the details into result; the last query in the chain publishes the combined map.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int response = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();

                    switch (response) {
                        case BillingResponseCode.OK:
                            if (skuDetailsList == null) {
                                NbbLog.i("NbbBillingProvider", "onSkuDetailsResponse: found null SkuDetails.");
                            } else {
                                // Any type other than SUBS is counted against the in-app SKU list.
                                int expectedCount = type.equalsIgnoreCase(BillingClient.SkuType.SUBS) ?
                                        billingConstants.getSubsSkus().size() : billingConstants.getInAppSkus().size();

                                // All of a type's details are dropped unless the returned count
                                // equals the configured count. For example, 3 configured
                                // subscriptions with 2 returned add none of them.
                                if (skuDetailsList.size() != expectedCount) {
                                    NbbLog.i("NbbBillingProvider", "onSkuDetailsResponse: Expected != Found");
                                } else {
                                    result.addAll(skuDetailsList);
                                }
                            }
                            break;
                        default:
                            NbbLog.i("NbbBillingProvider", "onSkuDetailsResponse Error: " + response + " " + debugMessage);
                    }

                    // next runs even after an error or a count mismatch, so the chain still
                    // reaches the publishing step.
                    if (next != null) {
                        next.run();
                        return;
                    }

                    LinkedHashMap<String, NbbSkuDetails> updatedDetailsMap = new LinkedHashMap<>();

                    // The outer loop keeps the constant map's order, and SKUs are matched ignoring
                    // case. A configured SKU with no returned details is left out of the map.
                    for (NbbSku nbbSku : billingConstants.NBB_SKU_LINKED_HASHMAP.values()) {
                        for (SkuDetails skuDetails : result) {
                            String sku = skuDetails.getSku();

                            if (!nbbSku.sku.equalsIgnoreCase(sku)) {
                                continue;
                            }

                            updatedDetailsMap.put(nbbSku.sku, new NbbSkuDetails(nbbSku, skuDetails));
                            break;
                        }
                    }

                    // This may be null if the repository has not loaded yet; then
                    // updateSkuPurchaseState changes nothing.
                    List<NbbPurchase> purchases = purchasesLiveData.getValue();
                    updateSkuPurchaseState(updatedDetailsMap,purchases);

                    // Uses postValue because this runs inside a billing callback rather than
                    // through the mediator like onPurchasesChanged.
                    skuDetailsLiveData.postValue(updatedDetailsMap);
                }
            });
            }
        });
    }

    /**
     * When the client is not connected, the runnable is not queued; only a connection is started.
     * On success, the setup listener runs queryPurchases and queryNbbSkuDetailsAsync, not the
     * dropped runnable, so a consume or purchase flow requested while disconnected must be
     * repeated.
     */
    private void runWhenReady(Runnable runnable){
        if (isBillingClientReady()) {
            runnable.run();
        } else {
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * Does nothing until both purchases and details exist. It then mutates the current map's
     * entries in place and sets the same map again so that observers are notified.
     */
    private void onPurchasesChanged(List<NbbPurchase> purchases){
        if (purchases == null) {
            return;
        }

        LinkedHashMap<String, NbbSkuDetails> skuDetailsMap = skuDetailsLiveData.getValue();

        if (skuDetailsMap == null) {
            return;
        }

        updateSkuPurchaseState(skuDetailsMap,purchases);

        skuDetailsLiveData.setValue(skuDetailsMap);
    }

    /**
     * Subscriptions are queried first when supported, then in-app purchases, both appending to one
     * result list. Only the final call, whose next is null, processes the combined list.
     */
    private void queryPurchases(){
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> result = new LinkedList<>();

                if (areSubscriptionsSupported()) {
                    queryPurchasesByType(BillingClient.SkuType.SUBS, result, new Runnable() {
                        @Override
                        public void run() {
                            queryPurchasesByType(BillingClient.SkuType.INAPP, result, null);
                        }
                    });
                } else {
                    queryPurchasesByType(BillingClient.SkuType.INAPP, result, null);
                }
            }
        });
    }

    private void queryPurchasesByType(String type, final List<Purchase> result, final Runnable next){
        billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                // A failed query adds nothing but does not stop the chain. Its SKUs then count as
                // unpurchased below and are set to false in prefs.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    result.addAll(purchaseList);
                }

                if (next != null) {
                    next.run();
                    return;
                }

                // Only purchases in the PURCHASED state whose signature verifies make it into
                // customPurchases.
                List<NbbPurchase> customPurchases = NbbPurchase.fromList(filterVerifiedPurchases(result));

                List<String> allSkus;

                allSkus = billingConstants.getSkus();

                // Each verified SKU is set true and removed from allSkus, and every SKU still left
                // is set false. For example, with SKUs A, B and C and a verified purchase of B, B
                // becomes true while A and C become false.
                for (NbbPurchase purchase : customPurchases) {
                    prefs.setPurchased(purchase.sku,true);
                    allSkus.remove(purchase.sku);
                }

                for (String sku : allSkus) {
                    prefs.setPurchased(sku,false);
                }

                billingRepository.updatePurchasesInDb(customPurchases);

            }
        });
    }

    /**
     * Every flag is reset to false first, so SKUs no longer owned lose their purchased state.
     * Purchases for SKUs not in the map are ignored, and purchaseToken is overwritten only for
     * owned SKUs, never cleared.
     */
    private void updateSkuPurchaseState(LinkedHashMap<String, NbbSkuDetails> skuDetailsMap, List<NbbPurchase> purchases) {
        if (skuDetailsMap == null || purchases == null) {
            return;
        }

        for (NbbSkuDetails nbbSkuDetails : skuDetailsMap.values()) {
            nbbSkuDetails.isPurchased = false;
        }

        for (NbbPurchase purchase : purchases) {
            NbbSkuDetails nbbSkuDetails = skuDetailsMap.get(purchase.sku);

            if (nbbSkuDetails == null) {
                continue;
            }

            nbbSkuDetails.isPurchased = true;
            nbbSkuDetails.purchaseToken = purchase.purchaseToken;
        }
    }

    /**
     * Pending purchases are only logged and left out of the result, and purchases in any other
     * state are dropped silently.
     */
    private List<Purchase> filterVerifiedPurchases(List<Purchase> purchases){
        List<Purchase> result = new ArrayList<>();

        for (Purchase purchase : purchases){
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                if (!verifySignature(purchase.getOriginalJson(),purchase.getSignature())){
                    NbbLog.i("NbbBillingProvider", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    continue;
                }
                NbbLog.i("NbbBillingProvider", "Got a verified purchase: " + purchase);
                result.add(purchase);
            }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                NbbLog.i("NbbBillingProvider", "Received a pending purchase of SKU: ${purchase.sku}");
            }
        }
        return result;
    }

    private boolean verifySignature(String signedData, String signature){
        // Refuse to verify while the billing key is still the placeholder.
        if (billingKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: " +
                    "BASE_64_ENCODED_PUBLIC_KEY");
        }
        // An IOException from the check counts as a failed verification, so the caller skips that
        // purchase. The placeholder RuntimeException above is not caught here and propagates to
        // the caller.
        try {
            return Security.verifyPurchase(billingKey, signedData,signature);
        } catch (IOException e) {
            NbbLog.i("NbbBillingProvider", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Calls the client directly without runWhenReady, so the client must already be built. The
     * result is only logged and is never retried.
     */
    public void acknowledgePurchase(String purchaseToken){
        NbbLog.i("NbbBillingProvider", "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                NbbLog.i("NbbBillingProvider", "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Returns false before onCreate has built the client. A non-OK response is logged and also
     * yields false.
     */
    public boolean areSubscriptionsSupported() {
        if (billingClient == null) {
            return false;
        }

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            NbbLog.i("NbbBillingProvider", "areSubscriptionsSupported() got an error response: " + billingResult.toString());
        }
        return responseCode == BillingResponseCode.OK;
    }

    /**
     * Returns an event that receives either the consumed token or "error_code " followed by the
     * response code. A successful consume also reruns queryPurchases so prefs and the repository
     * drop the consumed item. If the client is not connected, nothing is ever posted.
     */
    public LiveData<String> consumeAsync(String purchaseToken){
        final MutableLiveData<String> event = new SingleLiveEvent<>();

        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken1) {
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            event.postValue("error_code " + billingResult.getResponseCode());
                            return;
                        }

                        queryPurchases();

                        switch (billingResult.getResponseCode()) {
                            case BillingResponseCode.OK:
                                NbbLog.i("NbbBillingProvider", "Consumption finished. Purchase token: " + purchaseToken1);
                                event.postValue(purchaseToken1);
                                break;
                            default:
                                event.postValue("error_code " + billingResult.getResponseCode());
                                break;
                        }
                    }
                });
            }
        });
        return event;
    }

    public void initiatePurchaseFlow(Activity activity, NbbSkuDetails neededSkuDetails){
        initiatePurchaseFlow(activity, neededSkuDetails, false, null);
    }

    /**
     * Must call before any operation
     */
    public boolean isBillingClientReady() {
        // Returns false before onCreate has run, because billingClient is still null then.
        return billingClient != null &&
                billingClient.getConnectionState() == 2;     // 2 = CONNECTED
    }

    /**
     * Reads the flags stored in prefs by the last purchase query, not the live client. It returns
     * true if any configured subscription SKU is flagged.
     */
    public boolean isPremiumSubsPurchased() {
        for (String sku : BillingConstants.getInstance(context).getSubsSkus()) {
            if (isPurchased(sku)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike runWhenReady, this returns silently when the client is not connected and does not
     * start a connection.
     */
    public void queryNbbSkuDetailsAsync() {
        if (!isBillingClientReady()) {
            return;
        }

        List<String> inAppSkus = billingConstants.getInAppSkus();
        List<String> subsSkus = areSubscriptionsSupported() ?
                billingConstants.getSubsSkus() : new ArrayList<String>();

        final List<SkuDetails> skuDetailsList = new LinkedList<>();

        // With subscriptions unsupported, subsSkus is empty. With 2 in-app SKUs, that case takes
        // the in-app-only branch. The final else also covers both lists being empty or both being
        // non-empty; it chains subscriptions and then in-app.
        if (subsSkus.size() > 0 && inAppSkus.size() == 0) {
            querySkuDetails(subsSkus, BillingClient.SkuType.SUBS, skuDetailsList, null);
        } else if (subsSkus.size() == 0 && inAppSkus.size() > 0) {
            querySkuDetails(inAppSkus, BillingClient.SkuType.INAPP, skuDetailsList, null);
        } else {
            querySkuDetails(subsSkus, BillingClient.SkuType.SUBS, skuDetailsList, new Runnable() {
                @Override
                public void run() {
                    querySkuDetails(inAppSkus, BillingClient.SkuType.INAPP, skuDetailsList, null);
                }
            });
        }
    }

    /* Proceeds purchase flow */
    public void initiatePurchaseFlow(final Activity activity, NbbSkuDetails skuDetails,
                                     final boolean replaceOldSku, final String oldSku) {

        final SkuDetails skuDetails1 = skuDetails.skuDetails;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                NbbLog.i("NbbBillingProvider", "Launching in-app purchase flow. Replace old SKU? " + replaceOldSku);

                BillingFlowParams purchaseParams;

                // On the replace path, oldSku is passed to setOldSkuPurchaseToken, so it must hold
                // the old purchase's token rather than a SKU id.
                if (!replaceOldSku) {
                    purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails1)
                            .build();
                } else {
                    BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldSkuPurchaseToken(oldSku)
                            .setReplaceSkusProrationMode(1)     // 1 = IMMEDIATE_WITH_TIME_PRORATION
                            .build();

                    purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails1)
                            .setSubscriptionUpdateParams(updateParams)
                            .build();
                }

                // The outcome does not come back here; it arrives in the PurchasesUpdatedListener
                // installed in mainActivityLifecycleObserver.onCreate.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    public LiveData<LinkedHashMap<String, NbbSkuDetails>> getNbbSkuDetailsCollection() {
        return skuDetailsLiveData;
    }
    public LiveData<List<NbbPurchase>> getNewPurchaseEvent() {
        return newPurchaseEvent;
    }

    /**
     * Reads the flag last written by queryPurchasesByType.
     */
    public boolean isPurchased(String sku){
        return prefs.getIsPurchased(sku);
    }

    /**
     * Creates and connects the billing client when the main activity is created
     * and closes it when the activity is destroyed.
     */
    public LifecycleObserver mainActivityLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            NbbLog.i("NbbBillingProvider", "mainActivityLifecycleObserver: MainActivity ON_CREATE");

            //initiate and open billing connection
            final PurchasesUpdatedListener purchasesUpdateListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    int response = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    NbbLog.i("NbbBillingProvider", String.format("onPurchasesUpdated: %s %s", response, debugMessage));

                    switch (response) {
                        case BillingResponseCode.OK:
                            if (purchases == null) {
                                NbbLog.i("NbbBillingProvider", "onPurchasesUpdated: null purchase list");
                            } else {
                                // Only verified purchases in the PURCHASED state are acknowledged
                                // and reported; pending ones are only logged by the filter.
                                List<Purchase> newPurchases = filterVerifiedPurchases(purchases);

                                // acknowledge each verified purchase
                                for (Purchase purchase : newPurchases) {
                                    String purchaseToken = purchase.getPurchaseToken();

                                    acknowledgePurchase(purchaseToken);
                                }

                                queryPurchases(); // query all verified purchases

                                // The event is posted even when the filtered list is empty, for
                                // example when only pending purchases arrived.
                                newPurchaseEvent.postValue(NbbPurchase.fromList(newPurchases));
                            }
                            break;

                        case BillingResponseCode.USER_CANCELED:
                            NbbLog.i("NbbBillingProvider", "onPurchasesUpdated: User canceled the purchase");
                            break;
                        case BillingResponseCode.ITEM_ALREADY_OWNED:
                            NbbLog.i("NbbBillingProvider", "onPurchasesUpdated: The user already owns this item");
                            break;
                        case BillingResponseCode.DEVELOPER_ERROR:
                            String errorMessage = "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.";
                            NbbLog.e("NbbBillingProvider", errorMessage);
                            break;

                        default:
                    }
                }
            };

            BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
            builder.setListener(purchasesUpdateListener);
            builder.enablePendingPurchases();

            // Each onCreate builds a new client and replaces the field, so state held by an
            // earlier client instance is no longer used.
            billingClient = builder.build();

            if (isBillingClientReady()) {
                return; // already open and active
            }

            NbbLog.i("NbbBillingProvider", "BillingClient: Start connection...");
            billingClient.startConnection(billingClientStateListener);

        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            NbbLog.i("NbbBillingProvider", "mainActivityLifecycleObserver: MainActivity ON_DESTROY");

            // Only a ready client is ended. The field keeps the ended client until the next
            // onCreate builds a new one.
            if (billingClient.isReady()) {
                NbbLog.i("NbbBillingProvider", "BillingClient can only be used once -- closing connection");
                // After endConnection(), a new BillingClient has to be built.
                billingClient.endConnection();
            }
        }
    };

    /**
     * Refreshes purchases and sku details whenever the observed view is created or resumed.
     */
    public LifecycleObserver billingFragmentViewLifecycleObserver = new DefaultLifecycleObserver() {
        // Does nothing while the client is not connected and starts no connection, so it relies on
        // mainActivityLifecycleObserver having connected the client.
        private void refresh() {
            if (! isBillingClientReady()) {
                return;
            }

            queryPurchases();
            queryNbbSkuDetailsAsync();
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            refresh();
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            refresh();
        }
    };
}
