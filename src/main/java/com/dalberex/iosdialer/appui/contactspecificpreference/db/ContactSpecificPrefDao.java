/*
 * Lists the Room queries CspDataSource runs on the preference table: single and bulk inserts, a
 * LiveData of all rows, and lookups and deletes by contact id.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import androidx.lifecycle.LiveData;

import java.util.List;

interface ContactSpecificPrefDao {

    void insertAll(List<ContactSpecificPref> prefs);

    LiveData<List<ContactSpecificPref>> getAllLiveData();

    List<ContactSpecificPref> getByContactId(long contactId);

    void deleteByContactId(long contactId);

    void deleteAll();

    void insert(ContactSpecificPref pref);

}
