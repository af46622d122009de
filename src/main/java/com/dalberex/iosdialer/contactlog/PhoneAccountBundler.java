/*
 * Groups phone accounts by type into a header bundle, optionally keeping only the first account
 * for each normalized number. Names and counts both come from one HashMap, so they stay paired,
 * but their order is not fixed.
 */
package com.dalberex.iosdialer.contactlog;

import android.content.Context;

import com.dralevo.contactlog.contacts.PhoneAccount;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.util23.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAccountBundler {
    private final PhoneAccount[] accounts;

    public PhoneAccountBundler(PhoneAccount[] accounts) {
        this.accounts = accounts;
    }

    public HeaderListBundle<PhoneAccount> buildBundle(Context context, boolean hideDuplicate) {
        PhoneAccount[] accountsList = null;


        if(hideDuplicate) {
            List<PhoneAccount> deduped = new ArrayList<>();
            // Keys on getNormalizedNumber rather than email, whatever the variable name says. One
            // seen-set is made per call, and a null normalized number would throw because
            // ConcurrentHashMap refuses null keys.
            Predicate<PhoneAccount> distinctEmails = distinctBy(PhoneAccount::getNormalizedNumber);
            for (PhoneAccount account : accounts) {
                if (distinctEmails.test(account))
                    deduped.add(account);
            }
            accountsList = deduped.toArray(new PhoneAccount[0]);
        }
        else {
            accountsList = accounts;
        }

        Map<String, Integer> headerCountMap = new HashMap<>();
        for(PhoneAccount account : accountsList) {
            // Counts accounts per type string. A null type is a valid HashMap key and becomes its
            // own header.
            Integer val = headerCountMap.get(account.getType());
            if(val != null) {
                headerCountMap.put(account.getType(), val + 1);
            } else {
                headerCountMap.put(account.getType(), 1);
            }
        }

        return new HeaderListBundle<>(accountsList,
                headerCountMap.keySet().toArray(new String[0]),
                headerCountMap.values().toArray(new Integer[0]));
    }

    public static <T> Predicate<T> distinctBy(java.util.function.Function<? super T, ?> keyExtractor) {
        // Each test adds the key and returns true only when the key was not already present.
        Set<Object> seen = Collections.newSetFromMap(new ConcurrentHashMap<>());
        return t -> addIfNew(seen, keyExtractor, t);
    }
    private static boolean addIfNew(Set distinctAccounts, java.util.function.Function func, Object arg) {
        return distinctAccounts.add(func.apply(arg));
    }
}
