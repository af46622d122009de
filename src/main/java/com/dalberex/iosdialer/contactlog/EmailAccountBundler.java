/*
 * Groups email accounts by their email type into a header bundle, optionally dropping later
 * accounts whose address was already seen. Header order follows HashMap iteration and is not
 * fixed. Names and counts come from the same map, so they stay paired.
 */
package com.dalberex.iosdialer.contactlog;

import android.content.Context;

import com.dralevo.contactlog.contacts.EmailAccount;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.util23.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EmailAccountBundler {
    private final EmailAccount[] accounts;

    public EmailAccountBundler(EmailAccount[] accounts) {
        this.accounts = accounts;
    }

    public HeaderListBundle<EmailAccount> buildBundle(Context context, boolean hideDuplicate) {
        EmailAccount[] accountsList = null;
        if(hideDuplicate) {
            List<EmailAccount> deduped = new ArrayList<>();
            // A fresh seen-set is made per call, so duplicates are removed within one buildBundle
            // run only, and the first account for each address is kept. A null address would
            // throw, because ConcurrentHashMap rejects null keys.
            Predicate<EmailAccount> distinctEmails = distinctBy(EmailAccount::getEmail);
            for (EmailAccount account : accounts) {
                if (distinctEmails.test(account))
                    deduped.add(account);
            }
            accountsList = deduped.toArray(new EmailAccount[0]);
        }
        else {
            accountsList = accounts;
        }

        Map<String, Integer> headerCountMap = new HashMap<>();
        for(EmailAccount account : accountsList) {
            // A null email type is a valid HashMap key and becomes its own header.
            Integer val = headerCountMap.get(account.getEmailType());
            if(val != null) {
                headerCountMap.put(account.getEmailType(), val + 1);
            } else {
                headerCountMap.put(account.getEmailType(), 1);
            }
        }
        return new HeaderListBundle<>(accountsList,
                headerCountMap.keySet().toArray(new String[0]),
                headerCountMap.values().toArray(new Integer[0]));


    }

    public static <T> Predicate<T> distinctBy(java.util.function.Function<? super T, ?> keyExtractor) {
        // The returned predicate keeps state: test is true only the first time a key is seen. The
        // backing set is thread-safe.
        Set<Object> seen = Collections.newSetFromMap(new ConcurrentHashMap<>());
        return t -> addIfNew(seen, keyExtractor, t);
    }

    private static boolean addIfNew(Set distinctAccounts, java.util.function.Function func, Object arg) {
        return distinctAccounts.add(func.apply(arg));
    }
}
