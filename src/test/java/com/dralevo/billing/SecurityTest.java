/*
 * Checks Security.verifyPurchase, which takes a base64 public key, the purchase JSON and a base64
 * signature. The helpers make a fresh RSA key pair, sign the JSON with SHA1withRSA and
 * base64-encode the public key. The single test expects refusal for a string that is no key, for
 * edited data, for another pair's signature and for a malformed signature, and acceptance only
 * when key, data and signature all match.
 */
package com.dralevo.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralevo.core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * The signed data: any edit after signing, such as swapping the token, must make verification
     * fail.
     */
    private static final String PURCHASE_JSON =
            "{\"orderId\":\"GPA.0000-0000\",\"productId\":\"premium_1m\",\"purchaseState\":0,\"purchaseToken\":\"tok-a\"}";

    /**
     * Every call gives an unrelated 2048-bit pair, which the check with another key's signature
     * relies on.
     */
    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Signs the string's bytes in the platform default charset and base64-encodes them, the form
     * verifyPurchase receives as its signature.
     */
    private static String sign(KeyPair keyPair, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * The public key's standard encoded form, base64-encoded, the form verifyPurchase receives as
     * its key.
     */
    private static String publicKey(KeyPair keyPair) {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    @Test
    public void purchaseCheckRefusesWithoutKeyOrWithBadSignatureAndAcceptsAGoodOne() throws Exception {
        KeyPair keyPair = newKeyPair();
        String signature = sign(keyPair, PURCHASE_JSON);

        // The app's key: the native stand-in has none, so even a well signed purchase is refused.
        assertFalse(Security.verifyPurchase(Core.getBillingKey(), PURCHASE_JSON, signature));
        // A key string that cannot be parsed must give false rather than throw.
        assertFalse(Security.verifyPurchase("not a key", PURCHASE_JSON, signature));

        // Bad signatures: other data, another key's signature, garbage.
        String key = publicKey(keyPair);
        // Right key and signature, but the data differs from what was signed.
        assertFalse(Security.verifyPurchase(key, PURCHASE_JSON.replace("tok-a", "tok-b"), signature));
        assertFalse(Security.verifyPurchase(key, PURCHASE_JSON, sign(newKeyPair(), PURCHASE_JSON)));
        assertFalse(Security.verifyPurchase(key, PURCHASE_JSON, "AAAA"));

        // The test's own key pair: the signature made with its private key verifies.
        assertTrue(Security.verifyPurchase(key, PURCHASE_JSON, signature));
    }
}
