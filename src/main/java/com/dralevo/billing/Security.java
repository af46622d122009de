package com.dralevo.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.dralevo.log.NbbLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The check NbbBilling runs on each purchase the store reports before it counts as owned: the
 * purchase's original JSON must carry a SHA1withRSA signature that the billing key (base64 of its
 * X.509 encoding, from Core) verifies.
 */
public class Security {

    /**
     * False, and logged, when the key, the data or the signature is missing, the key or the
     * signature does not decode, or the signature does not match. None is thrown here; NbbBilling
     * catches an IOException as a failed check.
     */
    public static boolean verifyPurchase(String billingKey, String originalJson, String signature) throws IOException {
        // An empty string fails the same way as null, so a purchase without all three parts is
        // never verified.
        if (TextUtils.isEmpty(billingKey) || TextUtils.isEmpty(originalJson) || TextUtils.isEmpty(signature)) {
            NbbLog.i("NbbBillingSecurity", "verifyPurchase: no key, purchase data or signature");
            return false;
        }

        try {
            // Bad base64 throws IllegalArgumentException, which the catch below turns into a
            // failed check.
            byte[] keyBytes = Base64.decode(billingKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));

            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The signature covers the exact bytes the store sent, so the JSON must be used as
            // received, not rebuilt.
            check.update(originalJson.getBytes());

            // A mismatch returns false; a signature of the wrong length or form throws instead.
            boolean signed = check.verify(Base64.decode(signature, Base64.DEFAULT));
            if (!signed) {
                NbbLog.i("NbbBillingSecurity", "verifyPurchase: signature does not match the purchase");
            }
            return signed;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Not base64, not an RSA key, or a signature of the wrong form.
            NbbLog.i("NbbBillingSecurity", "verifyPurchase: " + e);
            return false;
        }
    }
}
