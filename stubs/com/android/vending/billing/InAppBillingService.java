/*
 * Stand-in for the Play Store's billing service (package com.android.vending, bound with the intent
 * com.android.vending.billing.InAppBillingService.BIND), which Play Billing 5.1.0's BillingClient
 * binds to and which this host lacks. It answers the service's AIDL interface
 * (com.android.vending.billing.IInAppBillingService) as a local Binder, only the calls that
 * NbbBilling's use of the client reaches: isBillingSupported (the connection), getSkuDetails (the
 * details of the ids asked, from the catalogue; an unknown id gets none), getPurchases (the owned
 * purchases) and getBuyIntent (the purchase flow). It answers unpaid: nothing is owned, and its
 * purchase sheet answers that the user cancelled. Only a test's own call (handOverPurchase) has the
 * sheet hand over a purchase, which the store then lists as owned; the app's signature check still
 * refuses it, as the app holds no key. The catalogue (catalogue.json beside this file) has each SKU
 * of the app's nbb_billing_skus.xml as the store describes it: type, title, description and price.
 * The host registers it (AppStarter.registerBillingStore, with Robolectric's package manager and
 * bindService shadows) and plays its purchase sheet (AppStarter.answerPurchaseFlow).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Binder {

    public static final String DEFAULT_CATALOGUE = "stubs/com/android/vending/billing/catalogue.json";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    // The AIDL methods' transaction codes that the client's proxy sends.
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final Context context;
    private final JSONArray catalogue;
    private final List<String[]> owned = new ArrayList<>(); // {type, purchase data, signature}
    private String[] handOver;

    public InAppBillingService(Context context, Path catalogue) throws IOException, JSONException {
        this.context = context.getApplicationContext();
        this.catalogue = new JSONArray(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
    }

    /** Test only: the next purchase sheet hands over this purchase (its JSON and signature). */
    public void handOverPurchase(String purchaseData, String signature) {
        handOver = new String[] {purchaseData, signature};
    }

    /**
     * What the purchase sheet that BUY_INTENT opens answers: the user cancelled, or after
     * handOverPurchase that purchase, which is owned from then on.
     */
    public synchronized Intent purchaseSheetResult() throws JSONException {
        if (handOver == null) {
            return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        String[] purchase = handOver;
        handOver = null;
        owned.add(new String[] {typeOf(new JSONObject(purchase[0]).getString("productId")), purchase[0], purchase[1]});
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list(purchase[0]))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", list(purchase[1]));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_BUY_INTENT_EXTRA_PARAMS
                && code != GET_PURCHASES_EXTRA_PARAMS && code != GET_SKU_DETAILS_EXTRA_PARAMS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // This stub ignores the API version and answers RESULT_OK to every version, whereas Play
        // answers that billing is unavailable for a version it does not support.
        data.readInt(); // API version
        data.readString(); // calling package
        String typeOrSku = data.readString();
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(RESULT_OK);
            return true;
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        try {
            if (code == GET_SKU_DETAILS_EXTRA_PARAMS) {
                answer.putStringArrayList("DETAILS_LIST", details(typeOrSku, readBundle(data).getStringArrayList("ITEM_ID_LIST")));
            } else if (code == GET_PURCHASES_EXTRA_PARAMS) {
                putOwned(answer, typeOrSku);
            } else {
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                        new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                                .putExtra("sku", typeOrSku), PendingIntent.FLAG_IMMUTABLE));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("catalogue: " + e);
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private ArrayList<String> details(String type, List<String> ids) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject sku = catalogue.getJSONObject(i);
            if (sku.getString("type").equals(type) && ids.contains(sku.getString("productId"))) {
                details.add(sku.toString());
            }
        }
        return details;
    }

    private synchronized void putOwned(Bundle answer, String type) throws JSONException {
        ArrayList<String> skus = new ArrayList<>(), purchases = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                skus.add(new JSONObject(purchase[1]).getString("productId"));
                purchases.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    }

    private String typeOf(String productId) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("productId").equals(productId)) {
                return catalogue.getJSONObject(i).getString("type");
            }
        }
        return "";
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static ArrayList<String> list(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
