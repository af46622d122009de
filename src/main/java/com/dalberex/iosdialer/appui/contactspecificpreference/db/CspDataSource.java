/*
 * Keeps per-contact call-theme preferences in a process-wide singleton and merges them with the
 * contact search results, the loaded themes and the user's selection into one ordered map for the
 * UI. Four LiveData sources feed one MediatorLiveData. Each callback caches its latest value in a
 * field and rebuilds the whole map, which stays empty until both contacts and themes have arrived.
 * Saves and background rewrites run on a single-thread executor inside a Room transaction. Theme
 * lookup for a phone number runs on a fresh thread and hands its result back through
 * NbbUtils.runOnUiThread.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import android.Manifest;
import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalberex.iosdialer.appui.themes.CallThemeBgmUtils;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeRingtoneRepository;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import listeners.ThemeSelectionListener;
import app.permission.PermissionUtils;

public class CspDataSource {

    private final Context context;

    /**
     * Latest values from the contact search, the preference table and the theme repository. Each
     * stays null until its source first emits, and buildMarkedPrefs returns an empty map while
     * contacts or themes is null.
     */
    private List<ContactManager.ContactItem> contacts;
    private List<ContactSpecificPref> prefs;
    private LinkedHashMap<String, CallThemeDetail[]> themes;
    /**
     * Ids the UI has marked. toggleSelection edits the current set in place and then sets it again
     * so observers fire.
     */
    private final MutableLiveData<HashSet<Long>> selectedContactIds;

    private final CspDatabase database;
    private final ContactManager contactManager;
    private final CallThemesRepository callThemesRepository;
    private final ThemeRingtoneRepository ringtoneRepository;
    private final MediatorLiveData<LinkedHashMap<Long, MarkedContactSpecificPref>> markedPrefsLiveData;
    private final LiveData<List<ContactSpecificPref>> prefsLiveData;

    private boolean firstLoad = true;

    private static CspDataSource instance;
    /**
     * One worker thread, so saves and background rewrites run one at a time in submission order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * requestTheme does nothing unless every permission listed here is granted.
     */
    final String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * Keeps only the application context, since the singleton outlives any caller. prefsLiveData
     * must be assigned before it is added as a source below.
     */
    private CspDataSource(Context context) {
        this.context = context.getApplicationContext();
        this.selectedContactIds = new MutableLiveData<>();
        this.markedPrefsLiveData = new MediatorLiveData<>();

        database = CspDatabase.getInstance(this.context);
        contactManager = ContactManager.getInstance(this.context);
        callThemesRepository = CallThemesRepository.getInstance(this.context);
        ringtoneRepository = ThemeRingtoneRepository.getInstance(this.context);
        prefsLiveData = database.getPrefDao().getAllLiveData();


        // MediatorLiveData forwards source changes only while it has an active observer. Each
        // callback caches its value and rebuilds the whole map.
        markedPrefsLiveData.addSource(prefsLiveData,
                this::onPrefsLoaded);
        markedPrefsLiveData.addSource(contactManager.getSearchResults(),
                this::onContactsLoaded);
        markedPrefsLiveData.addSource(callThemesRepository.getThemesLiveData(),
                this::onThemesLoaded);
        markedPrefsLiveData.addSource(selectedContactIds, this::onSelectionChanged);

    }

    /**
     * Locks on the class for every call. The first caller's context creates the instance, and
     * contexts passed later are ignored.
     */
    public static CspDataSource getInstance(Context context) {
        synchronized (CspDataSource.class) {
            if (instance == null) {
                instance = new CspDataSource(context);
            }
            return instance;
        }
    }

    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            NbbLog.i("CspDataSource#lifecycle ON_CREATE run");
            firstLoad = false;
        }
    };

    public LiveData<LinkedHashMap<Long, MarkedContactSpecificPref>> getMarkedPrefs() {
        return markedPrefsLiveData;
    }

    /**
     * Rebuilds from the cached fields without fetching anything new. setValue must be called on
     * the main thread.
     */
    public void refresh() {
        markedPrefsLiveData.setValue(buildMarkedPrefs());
    }

    /**
     * Passes the text to the contact manager. Only contacts present in its search-results
     * LiveData, which is one of the mediator's sources, appear in the built map.
     */
    public void updateFilter(String characters) {
        contactManager.setSearchInput(characters);
    }

    /**
     * Flips one id: with {5}, toggling 5 gives {} and toggling 7 gives {7}. The set is edited in
     * place and then set again, so onSelectionChanged rebuilds the map.
     */
    public void toggleSelection(long contactId) {
        HashSet<Long> selected = selectedContactIds.getValue();
        if (selected == null) selected = new HashSet<>();

        if (selected.contains(contactId)) {
            selected.remove(contactId);
        } else {
            selected.add(contactId);
        }
        selectedContactIds.setValue(selected);
    }

    public void clearSelection() {
        selectedContactIds.setValue(new HashSet<>());
    }

    /**
     * Without READ_CONTACTS this returns silently and the listener is never called. The lookup
     * queries the database synchronously, so each call runs it on a new thread of its own.
     */
    public void requestTheme(final String number, final ThemeSelectionListener listener) {
        if (!PermissionUtils.hasAllPermissions(context, permissions)) return;
        Runnable lookup = () -> lookupThemeAndDeliver(number, listener);
        new Thread(lookup).start();
    }

    private void lookupThemeAndDeliver(String number, ThemeSelectionListener listener) {
        Pair<CallThemeDetail, Boolean> result = lookupTheme(number);
        NbbUtils.runOnUiThread(() -> deliverResult(listener, result), 0L);
    }

    /**
     * A null listener drops the result.
     */
    private static void deliverResult(ThemeSelectionListener listener, Pair<CallThemeDetail, Boolean> result) {
        if (listener != null) listener.onThemeSelected(result);
    }

    /**
     * The returned LiveData receives true once every pref has been written. The value is posted
     * from inside the transaction body, and nothing is posted if a write throws.
     */
    public LiveData<Boolean> savePrefsAsync(List<ContactSpecificPref> prefs) {
        MutableLiveData<Boolean> dbOpCompleteLiveData = new MutableLiveData<>();
        executor.execute(() -> savePrefsInTransaction(prefs, dbOpCompleteLiveData));

        return dbOpCompleteLiveData;
    }

    private void savePrefsInTransaction(List<ContactSpecificPref> prefs, MutableLiveData<Boolean> dbOpCompleteLiveData) {
        database.runInTransaction(() -> savePrefsToDb(prefs, dbOpCompleteLiveData));
    }

    /**
     * Example: if contact 42 has two stored rows, both are deleted and the one new row is
     * inserted, so each contact in the list ends with exactly one row.
     */
    private void savePrefsToDb(List<ContactSpecificPref> prefs, MutableLiveData<Boolean> dbOpCompleteLiveData) {
        // replace any stored row of the contact, then apply the theme's ringtone to it
        for (ContactSpecificPref pref : prefs) {
            List<ContactSpecificPref> availablePrefs = database.getPrefDao().getByContactId(pref.contactId);
            if (availablePrefs != null && availablePrefs.size() != 0) {
                database.getPrefDao().deleteByContactId(pref.contactId);
            }
            database.getPrefDao().insert(pref);
            CallThemeBgmUtils.applyRingtoneToContact(context, pref.themeId, pref.contactId);
        }
        dbOpCompleteLiveData.postValue(true);
    }


    /**
     * A null set is ignored. An empty set still rebuilds, so every isSelected is cleared.
     */
    private void onSelectionChanged(HashSet<Long> selected) {
        if (selected == null) return;
        markedPrefsLiveData.setValue(buildMarkedPrefs());
    }

    private void onPrefsLoaded(List<ContactSpecificPref> prefs) {
        this.prefs = prefs;
        markedPrefsLiveData.setValue(buildMarkedPrefs());
        if (!firstLoad) {
            firstLoad = true;
        }
    }

    private void onContactsLoaded(List<ContactManager.ContactItem> contacts) {
        this.contacts = contacts;
        markedPrefsLiveData.setValue(buildMarkedPrefs());
    }

    /**
     * Rows whose contact no longer exists are dropped, and theme ids pointing at missing themes
     * are reset to empty; if either happened, the affected contacts' stored rows are re-checked and
     * rewritten on the executor. The flag name covers both cases.
     */
    private void onThemesLoaded(LinkedHashMap<String, CallThemeDetail[]> themes) {
        this.themes = themes;
        // themes is stored before this check, so after a null emission every rebuild returns an
        // empty map.
        if (themes == null) return;
        // drop prefs of deleted contacts and clear references to non-existent themes
        List<ContactSpecificPref> prefs = prefsLiveData.getValue();
        if (prefs == null) return;

        boolean contactHasBeenDeleted = false;
        // Stale theme ids are cleared on the list's objects in place. Deleted contacts are only
        // flagged here and are removed by the background rewrite.
        for (ContactSpecificPref pref : prefs) {

            if (!NbbContactUtils.contactExist(context, pref.contactId)) {
                contactHasBeenDeleted = true;
                continue;
            }

            if (!pref.themeId.equals("") && callThemesRepository.getThemeByKey(pref.themeId) == null) {
                pref.themeId = "";
                contactHasBeenDeleted = true;
            }
        }
        // The whole list is passed on, and replaceAllPrefs re-reads and re-checks each contact's
        // stored rows itself.
        if (contactHasBeenDeleted) replaceAllAsync(prefs);

        markedPrefsLiveData.setValue(buildMarkedPrefs());
    }

    private void replaceAllAsync(List<ContactSpecificPref> prefs) {
        executor.execute(() -> replaceAllInTransaction(prefs));
    }

    private void replaceAllInTransaction(List<ContactSpecificPref> prefs) {
        database.runInTransaction(() -> replaceAllPrefs(prefs));
    }

    /**
     * Re-reads each contact's stored rows and prunes them inside one transaction so observers never
     * see a half-rewritten table.
     */
    private void replaceAllPrefs(List<ContactSpecificPref> prefs) {
        for (ContactSpecificPref pref : prefs) {
            // A contact that no longer exists loses all its rows.
            if (!NbbContactUtils.contactExist(context, pref.contactId)) {
                database.getPrefDao().deleteByContactId(pref.contactId);
                continue;
            }
            List<ContactSpecificPref> current = database.getPrefDao().getByContactId(pref.contactId);
            if (current == null) continue;
            boolean changed = false;
            for (ContactSpecificPref row : current) {
                if (!row.themeId.equals("") && callThemesRepository.getThemeByKey(row.themeId) == null) {
                    row.themeId = "";
                    changed = true;
                }
            }
            // Rewrites only when a stale theme id was cleared. Example: contact 7, stored with a
            // theme the repository no longer has, gets its rows deleted and reinserted with an
            // empty theme id.
            if (changed) {
                database.getPrefDao().deleteByContactId(pref.contactId);
                database.getPrefDao().insertAll(current);
            }
        }
    }

    /**
     * Returns the theme to use for a number, paired with whether the number is unknown. No
     * matching contact gives the app's selected theme and true. Otherwise the first matching
     * contact that has any stored row decides from its first row alone: that row's theme if the
     * repository still has it, else the selected theme, paired with false. If no matching contact
     * has a row, the result is also the selected theme and false.
     */
    private Pair<CallThemeDetail, Boolean> lookupTheme(final String number) {
        CallThemeDetail selectedTheme = callThemesRepository.getSelectedTheme();
        PhoneLookupAccount[] matches = NbbContactUtils.lookupContactNumbers(context, number);
        boolean unknown = matches == null || matches.length == 0;
        if (unknown) return new Pair<>(selectedTheme, true);

        // loop through the returned accounts to see if any has a preference
        for (PhoneLookupAccount match : matches) {
            long contactId = match.getContactId();
            List<ContactSpecificPref> contactPrefs = database.getPrefDao().getByContactId(contactId);
            if (contactPrefs == null) continue;
            for (ContactSpecificPref pref : contactPrefs) {
                CallThemeDetail matchingTheme = callThemesRepository.getThemeByKey(pref.themeId);
                if (matchingTheme != null) return new Pair<>(matchingTheme, false);
                else return new Pair<>(selectedTheme, false);
            }
        }
        return new Pair<>(selectedTheme, false);
    }

    /**
     * Puts contacts whose stored theme differs from the app theme first, in table order, then
     * every other contact in search-result order with the app theme as effective theme. Example:
     * app theme t1, contacts 1, 2, 3, rows 2→t2 and 3→t1. The output is 2 (t2) first, then 1 and 3
     * (t1), where 3 gets a fresh entry with an empty theme id.
     */
    private LinkedHashMap<Long, MarkedContactSpecificPref> buildMarkedPrefs() {
        LinkedHashMap<Long, MarkedContactSpecificPref> output = new LinkedHashMap<>();

        // needs both the contact list and the loaded themes
        if (contacts == null || themes == null) return output;
        String appTheme = callThemesRepository.getSelectedTheme().id;

        // Keyed by contact id, so a contact listed twice appears once, at its first position.
        LinkedHashMap<Long, ContactManager.ContactItem> leftOvers = new LinkedHashMap<>();
        for (ContactManager.ContactItem contactItem : contacts) {
            leftOvers.put(contactItem.contactId, contactItem);
        }

        if (prefs != null) {
            for (ContactSpecificPref match : prefs) {
                ContactManager.ContactItem contactItem = leftOvers.get(match.contactId);
                // Rows for contacts outside the current search results are skipped.
                if (contactItem == null) continue;

                // clear the theme if it no longer exists
                if (!match.themeId.equals("") && callThemesRepository.getThemeByKey(match.themeId) == null) {
                    // Changes the shared row object in memory; nothing is written to the table
                    // here.
                    match.themeId = "";
                }
                MarkedContactSpecificPref marked = new MarkedContactSpecificPref(match);

                marked.contactType = contactItem.contactHash;

                if (match.themeId.equals("")) marked.effectiveThemeId = appTheme;
                marked.contactName = contactItem.displayName;
                marked.isForeignTheme = isForeignTheme(match, appTheme);

                // Only foreign themes are kept here. A contact whose theme is empty or equals the
                // app theme falls through to the leftover loop.
                if (marked.isForeignTheme) {
                    output.put(marked.contactId, marked);
                    //hides item from next stage
                    leftOvers.remove(match.contactId);
                }
            }
        }

        for (ContactManager.ContactItem contactItem : leftOvers.values()) {
            MarkedContactSpecificPref marked = new MarkedContactSpecificPref(contactItem.contactId, "");
            marked.contactType = contactItem.contactHash;
            marked.effectiveThemeId = appTheme;
            marked.contactName = contactItem.displayName;
            output.put(marked.contactId, marked);
        }

        // Selection is applied last, so it covers entries from both loops.
        HashSet<Long> selected = selectedContactIds.getValue();
        if (selected == null) selected = new HashSet<>();
        output = applySelection(output, selected);

        return output;
    }

    /**
     * Case-insensitive: with app theme t1, a stored T1 is not foreign, and neither is an empty id.
     */
    private boolean isForeignTheme(ContactSpecificPref match, String appTheme) {
        return !match.themeId.equalsIgnoreCase(appTheme) && !match.themeId.equalsIgnoreCase("");
    }

    /**
     * Sets isSelected on each entry in place and returns the same map.
     */
    private LinkedHashMap<Long, MarkedContactSpecificPref> applySelection(LinkedHashMap<Long, MarkedContactSpecificPref> markedPrefsList, Set<Long> selectedIds) {
        if (markedPrefsList == null) markedPrefsList = new LinkedHashMap<>();
        for (Map.Entry<Long, MarkedContactSpecificPref> prefEntry : markedPrefsList.entrySet()) {
            prefEntry.getValue().isSelected = selectedIds.contains(prefEntry.getValue().contactId);
        }
        return markedPrefsList;
    }
}
