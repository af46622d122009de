/*
 * Builds alphabetical contact sections for a list. Each contact is counted under the upper-cased
 * first letter of its display name, and starred contacts are also counted under a leading *
 * section. When there are more than 24 sections, the smallest ones are flagged hidden. buildBundle
 * returns the items with header names, counts and visibility flags. The three public getters each
 * pick a mode: all contacts with the starred section first, starred only, or letters only.
 */
package com.dalberex.iosdialer.contactlog;

import androidx.core.util.Pair;

import com.dralevo.data.HeaderListBundle;
import com.dralevo.log.NbbLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactSectionBundler {
    private final ContactManager.ContactItem[] contacts;
    /**
     * Left uninitialized, so its value is 0, which makes the modes 0, 1 and 2.
     */
    private static int MODE_ALL;
    private static int MODE_STARRED = 1;
    private static int MODE_HEADERS_ONLY = 2;
    private final int maxSections;


    public ContactSectionBundler(ContactManager.ContactItem[] contacts) {
        this.contacts = contacts;
        this.maxSections = 24;
    }

    public HeaderListBundle<ContactManager.ContactItem> buildBundle(int mode) {
        LinkedHashMap<String, Pair<Integer, Boolean>> headerCountList = new LinkedHashMap<>();
        // Inserted first so that the starred section leads the LinkedHashMap's order. It is
        // removed again if no contact is starred.
        headerCountList.put("*", new Pair<>(0, true));

        List<ContactManager.ContactItem> starredContacts = new ArrayList<>();
        for (ContactManager.ContactItem contactItem : contacts) {
            if (contactItem.isStarred()) {
                starredContacts.add(contactItem);
                headerCountList.put("*", new Pair<>(headerCountList.get("*").first + 1, headerCountList.get("*").second));
            }
            // An empty display name is counted under #. Letter sections appear in the order their
            // letters are first met in contacts, upper-cased with the default locale.
            String
                    nameFirstLetter =
                    contactItem.displayName.length() > 0 ? contactItem.displayName.toUpperCase().substring(0, 1) : "#";
            if (!headerCountList.containsKey(nameFirstLetter)) {
                headerCountList.put(nameFirstLetter, new Pair<>(1, true));
            } else {
                headerCountList.put(nameFirstLetter,
                        new Pair<>(headerCountList.get(nameFirstLetter).first + 1, headerCountList.get(nameFirstLetter).second));
            }
        }
        if (starredContacts.size() == 0) {
            headerCountList.remove("*");
        }
        // For example, 27 sections against the cap of 24 gives an overflow of 3, so three sections
        // are flagged hidden.
        int headerOverFlow = headerCountList.entrySet().size() - this.maxSections;
        if (headerOverFlow > 0) {
            Set<Map.Entry<String, Pair<Integer, Boolean>>> entries = headerCountList.entrySet();
            LinkedList<Map.Entry<String, Pair<Integer, Boolean>>> entryList = new LinkedList<>(entries);
            // The first entry is left out of the sort and is never hidden. That entry is the *
            // section when any contact is starred, otherwise the first letter met. Sorting this
            // copy leaves the map's own order unchanged.
            List<Map.Entry<String, Pair<Integer, Boolean>>> subEntries = entryList.subList(1, entryList.size());
            Collections.sort(subEntries, new Comparator<Map.Entry<String, Pair<Integer, Boolean>>>() {
                @Override
                public int compare(Map.Entry<String, Pair<Integer, Boolean>> e1,
                                   Map.Entry<String, Pair<Integer, Boolean>> e2) {
                    // Sorts ascending by count, so the sections with the fewest contacts come
                    // first and are the ones hidden. Collections.sort is stable, so ties keep
                    // their original order.
                    if (e1.getValue().first > e2.getValue().first) {
                        return 1;
                    } else if (e1.getValue().first < e2.getValue().first) {
                        return -1;
                    }
                    return 0;
                }
            });
            for (int i = 0; i < headerOverFlow; i++) {
                String key = subEntries.get(i).getKey();
                Pair<Integer, Boolean> currentValue = headerCountList.get(key);
                // Only the visibility flag changes. The count stays, so a hidden section's
                // contacts still appear among the items.
                headerCountList.put(key, new Pair<>(currentValue.first, false));
            }
        }
        List<ContactManager.ContactItem> contactItemList = new LinkedList<>();
        LinkedList<Integer> renderedCountList = new LinkedList<>();
        LinkedList<Boolean> renderedList = new LinkedList<>();
        if (mode == MODE_ALL) {
            // In this mode starred contacts are listed twice: once at the front for the * section
            // and again under their letter.
            contactItemList = new LinkedList<>(starredContacts);
            contactItemList.addAll(Arrays.asList(this.contacts));
            for (Pair<Integer, Boolean> p : headerCountList.values()) {
                renderedCountList.add(p.first);
                renderedList.add(p.second);
            }
        } else if(mode == MODE_STARRED) {
            contactItemList = new LinkedList<>(starredContacts);
            // With no starred contacts, this mode yields no counts or flags.
            if (starredContacts.size() != 0) {
                renderedCountList.add(starredContacts.size());
                renderedList.add(true);
            } else {
                NbbLog.i("headerCountList and visibleList are empty");
            }
        } else if(mode == MODE_HEADERS_ONLY) {
            contactItemList.addAll(Arrays.asList(contacts));
            // Starred contacts appear only under their letters here. Dropping * keeps the header
            // names in step with the counts built next.
            headerCountList.remove("*");
            for (Pair<Integer, Boolean> p : headerCountList.values()) {
                renderedCountList.add(p.first);
                renderedList.add(p.second);
            }
        }

        return new HeaderListBundle<>((ContactManager.ContactItem[]) contactItemList.toArray(new ContactManager.ContactItem[0]),
                headerCountList.keySet().toArray(new String[0]),
                renderedCountList.toArray(renderedCountList.toArray(new Integer[0])),
                renderedList.toArray(new Boolean[0]));
    }

    public ContactManager.ContactItem[] getContacts() {
        return contacts;
    }
    public ContactManager.ContactItem[] getStarredContacts() {
        return this.buildBundle(this.MODE_STARRED).getItems();
    }
    public HeaderListBundle<ContactManager.ContactItem> getAllBundle() {
        return buildBundle(this.MODE_ALL);
    }
    public HeaderListBundle<ContactManager.ContactItem> getHeadersOnlyBundle() {
        return buildBundle(this.MODE_HEADERS_ONLY);
    }
}
