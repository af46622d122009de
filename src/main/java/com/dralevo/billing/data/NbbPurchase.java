/*
 * Row type for the purchases table, built from billing library Purchase objects by fromList, which
 * keeps each purchase's first product id and its token.
 */
package com.dralevo.billing.data;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NbbPurchase {

    /**
     * Left at 0 so the insert statement turns it into NULL and the database assigns a new key.
     */
    public int primaryKey = 0;

    public String sku;
    public String purchaseToken;

    public static List<NbbPurchase> fromList(List<Purchase> purchases) {
        List<NbbPurchase> nbbPurchases = new ArrayList();
        if( purchases == null ) return new LinkedList<>();

        NbbPurchase nbbPurchase;
        for( Purchase purchase : purchases ) {
            nbbPurchase = new NbbPurchase();
            nbbPurchase.sku = purchase.getSkus().get(0);   // TODO: purchase can involve multi skus
            nbbPurchase.purchaseToken = purchase.getPurchaseToken();
            nbbPurchases.add(nbbPurchase);
        }
        return nbbPurchases;
    }
}
