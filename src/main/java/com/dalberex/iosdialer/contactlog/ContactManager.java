/*
 * Keeps the device's contacts in LiveData and derives two filtered lists from them: one for a text
 * search box and one for a T9 dial pad. A background thread loads the contacts and posts them in
 * two steps, first every contact without numbers, then only contacts with phone numbers, grouped
 * and given name initials. Each MediatorLiveData re-runs its filter whenever either its input text
 * or the contact list changes. Reloads start on lifecycle resume and on content-observer
 * callbacks, and go through a Handler so that repeated requests collapse and wait for a running
 * load. Single-contact details with phones and emails are loaded on demand.
 */
package com.dalberex.iosdialer.contactlog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.util2.RandomPaletteColors;

import com.dalberex.iosdialer.pinyindb.PinyinDatabase2;
import com.dalberex.iosdialer.pinyindb.PinyinQuery;
import com.dralevo.contactlog.contacts.Contact;
import com.dralevo.contactlog.contacts.EmailAccount;
import com.dralevo.contactlog.contacts.PhoneAccount;
import com.dralevo.contactlog.contacts.PhoneContentResolver;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

import app.permission.PermissionUtils;
import common.PinyinRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Normally reached through getInstance, which keeps one shared object holding the application
 * context.
 */
public class ContactManager {

    private static final Uri dataUri = Data.CONTENT_URI;
    private static final Uri contactsUri = Contacts.CONTENT_URI;
    private static final Uri phoneUri = Phone.CONTENT_URI;
    private static final Uri emailUri = Email.CONTENT_URI;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ContactManager instance;
    private final Context context;
    // 原始联系人列表
    private final MutableLiveData<List<ContactItem>> contactsLiveData;
    // 搜索框输入内容更新
    private final MutableLiveData<String> searchInputLiveData;

    // 搜索出来的结果
    private final MediatorLiveData<List<ContactItem>> searchResults;

    //键盘输入内容更新
    private final MutableLiveData<String> dialPadInputLiveData;

    // 键盘输入出来结果
    private final MediatorLiveData<List<ContactItem>> dialPadResults;// 由原始数据拿到过滤的结果
    /**
     * Created with a null Handler, so callbacks arrive on a thread the platform picks; it only
     * calls requestReload, which moves the work onto handler.
     */
    private final ContactObserver contactObserver;
    // 有电话号码的联系人，按 id 索引
    private LinkedHashMap<Long, ContactItem> contactsById;
    /**
     * Keeps later resumes from registering contactObserver a second time.
     */
    private boolean observerRegistered = false;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * runs the constructor; reloadRunnable and the retry delay run there.
     */
    private Handler handler;
    private Runnable reloadRunnable;
    /**
     * True from just before the load thread starts until loadContacts finishes; volatile because
     * it is cleared on that background thread and read on the handler's thread.
     */
    private volatile boolean loading;
    /**
     * Attach to a LifecycleOwner; on every resume with READ_CONTACTS granted and no observer yet,
     * it registers for contact changes and asks for a first load.
     */
    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {

            NbbLog.i("ContactManager#lifecycle ON_RESUME run");
            if (!hasContactPermission()) {
                NbbLog.i("PermissionCheck", "ContactManager#lifecycle ON_RESUME run (No Contact Permission)");
                return;
            }
            if (observerRegistered) {
                return;
            }
            // The true argument also reports changes on URIs below Contacts.CONTENT_URI.
            context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, contactObserver);
            // Without this, nothing would load until the first change notification arrives.
            requestReload();
            observerRegistered = true;
            NbbLog.i("PermissionCheck", "ContactManager callForDataUpdating");// 成功
        }
    };
    /**
     * Passed to PermissionUtils.hasAllPermissions by hasContactPermission; every query method
     * returns an empty result or Contact.UNKNOWN when these are missing.
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };
    // 汉字-拼音
    private static volatile HashMap<Integer, String> pinyinMap = null;

    /**
     * Maps each record's code point to its distinct pinyin syllables without tone digits. For
     * example, "hao3 hao4" becomes "hao " after the loop and "hao" after the trim.
     */
    private void buildPinyinMap() {
        pinyinMap = new HashMap<>();
        List<PinyinRecord> pinyinRecords = PinyinQuery.getInstance(PinyinDatabase2.getInstance(context)).getEntries();
        for (PinyinRecord record : pinyinRecords) {
            String pinyin = record.pinyin;
            StringBuilder sb = new StringBuilder();
            // A character can have several readings; each token is one reading with a trailing
            // tone digit.
            String[] syllables = pinyin.split("\\s+"); // Split by spaces

            // Store each distinct syllable, separated by spaces
            String last = "";
            for (int i = 0; i < syllables.length; i++) {
                // Drops the last character of each token, which here is the tone number; "zhong1"
                // gives "zhong".
                String item = syllables[i].substring(0, syllables[i].length() - 1);// Remove the number at the end
                // Only skips a syllable equal to the one just before it, so "hao3 hao4" keeps one
                // "hao", while "a1 b2 a3" keeps both "a".
                if (!last.equals(item)) {
                    last = item;
                    sb.append(item);
                    if (i < syllables.length - 1) {
                        sb.append(" ");
                    }
                }
            }
            // Trim removes the trailing space left when the final syllable was skipped as a
            // repeat.
            String initials = sb.toString().trim();
            pinyinMap.put(record.unicode, initials);
        }
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ContactManager(Context context) {
        // Must exist before onResume registers it.
        this.contactObserver = new ContactObserver(null);

        this.handler = new Handler();
        // Any request made while a load is running is retried every 100 ms until the load
        // finishes, so a change seen during a load still gets its own reload.
        this.reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (!loading) {
                    startLoading();
                } else {
                    // 如果正在加载中则延迟100ms
                    handler.postDelayed(reloadRunnable, 100);
                }
            }
        };

        this.loading = false;

        // Uses the application context so that the shared instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.contactsLiveData = new MutableLiveData<>();
        this.searchInputLiveData = new MutableLiveData<>();
        this.searchResults = new MediatorLiveData<>();
        this.dialPadInputLiveData = new MutableLiveData<>();
        this.dialPadResults = new MediatorLiveData<>();
        // MediatorLiveData only listens to its sources while it has active observers, so filtering
        // happens only while a screen observes the results.
        searchResults.addSource(searchInputLiveData, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                List<ContactItem> filtered = filterBySearch(s);
                searchResults.setValue(filtered);
            }
        });
        // When the contact list changes, the current search text is set again with the same value,
        // which makes the observer above filter the new list.
        searchResults.addSource(contactsLiveData, new Observer<List<ContactItem>>() {
            @Override
            public void onChanged(List<ContactItem> contactItems) {
                if (contactItems == null) return;
                // setValue has to run on the main thread; postValue in loadContacts delivers the
                // new list there.
                searchInputLiveData.setValue(searchInputLiveData.getValue());
                NbbLog.i("contactsWithNumber -> searchBarInput");
            }
        });

        dialPadResults.addSource(dialPadInputLiveData, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                List<ContactItem> filtered = filterByDialPad(s);
                dialPadResults.setValue(filtered);
            }
        });
        // Same re-trigger as for search, so dial-pad results follow each posted contact list.
        dialPadResults.addSource(contactsLiveData, new Observer<List<ContactItem>>() {
            @Override
            public void onChanged(List<ContactItem> contactItems) {
                if (contactItems == null) return;
                dialPadInputLiveData.setValue(dialPadInputLiveData.getValue());
                NbbLog.i("contactsWithNumber -> dialPadInput");
            }
        });
    }

    /**
     * Puts name-initial matches first, then contacts whose digit-only numbers contain the input's
     * digits, each group in contact-list order. Empty or null input returns the whole current
     * list, which is null before the first load.
     */
    private List<ContactItem> filterByDialPad(String dialPadInput) {
        if (dialPadInput == null || dialPadInput.equals("")) {
            return contactsLiveData.getValue();
        }

        // 不区分大小写
        String lowerDialPadInput = dialPadInput.toLowerCase();
        // Strips everything but digits, so typing "55-1" searches numbers for "551".
        String inputDigits = NbbUtils.removeNonDigit(lowerDialPadInput);
        List<ContactItem> contactItems = contactsLiveData.getValue();
        if (contactItems == null || contactItems.size() == 0) {
            return new LinkedList<>();
        }
        List<ContactItem> nameResults = new LinkedList<>();
        List<ContactItem> normalizedNumbersResults = new LinkedList<>();
        for (ContactItem item : contactItems) {
            String name = item.displayName.toLowerCase();
            List<String> normalizedNumbers = item.normalizedNumbers;
            boolean firstLetterMatch = false;
            ArrayList<String> chineseInitials = item.initials;
            // Initials are matched only when exactly one key is typed. Input "5" matches a contact
            // whose initial starts with j, k or l, and otherwise checks numbers for "5"; input
            // "55" matches by number only.
            if (lowerDialPadInput.length() == 1) {
                char firstChar = lowerDialPadInput.charAt(0);
                // T9 Keypad 键盘对应
                switch (firstChar) {
                    case '2':
                        firstLetterMatch = matchesAnyPrefix3("a", "b", "c", chineseInitials);
                        break;
                    case '3':
                        firstLetterMatch = matchesAnyPrefix3("d", "e", "f", chineseInitials);
                        break;
                    case '4':
                        firstLetterMatch = matchesAnyPrefix3("g", "h", "i", chineseInitials);
                        break;
                    case '5':
                        firstLetterMatch = matchesAnyPrefix3("j", "k", "l", chineseInitials);
                        break;
                    case '6':
                        firstLetterMatch = matchesAnyPrefix3("m", "n", "o", chineseInitials);
                        break;
                    case '7':
                        firstLetterMatch = matchesAnyPrefix4("p", "q", "r", "s", chineseInitials);
                        break;
                    case '8':
                        firstLetterMatch = matchesAnyPrefix3("t", "u", "v", chineseInitials);
                        break;
                    case '9':
                        firstLetterMatch = matchesAnyPrefix4("w", "x", "y", "z", chineseInitials);
                        break;
                    default:
                        break;
                }
            }

            // A contact that matched by initial is not checked again by number, so no contact
            // appears in both groups.
            if (firstLetterMatch) {
                nameResults.add(item);
            } else if (!inputDigits.isEmpty()) {
                // Numbers are compared as digits only, so "(555) 123-4" matches a stored
                // "5551234"; an input without digits ("+", "*") matches no number.
                for (String number : normalizedNumbers) {
                    if (number == null || number.equals("")) continue;
                    if (number.contains(inputDigits)) {
                        normalizedNumbersResults.add(item);
                        break;
                    }
                }
            }
        }
        // LinkedList results are built on each call and replace the previous value.
        List<ContactItem> result = new LinkedList<>();
        //合并两个结果
        result.addAll(nameResults);
        result.addAll(normalizedNumbersResults);
        return result;
    }

    /**
     * True when any initial, lowercased, starts with one of the three letters; an empty initials
     * list, as on items from queryContacts, gives false.
     */
    private boolean matchesAnyPrefix3(final String prefix1, final String prefix2, final String prefix3, final List<String> chineseInitials) {
        for (String initial : chineseInitials) {
            String lowerInitial = initial.toLowerCase();
            if (lowerInitial.indexOf(prefix1) == 0 || lowerInitial.indexOf(prefix2) == 0 || lowerInitial.indexOf(prefix3) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same check as matchesAnyPrefix3 for the 7 and 9 keys, which carry four letters each.
     */
    private boolean matchesAnyPrefix4(final String prefix1, final String prefix2, final String prefix3, final String prefix4, final List<String> chineseInitials) {
        for (String initial : chineseInitials) {
            String lowerInitial = initial.toLowerCase();
            if (lowerInitial.indexOf(prefix1) == 0 || lowerInitial.indexOf(prefix2) == 0 || lowerInitial.indexOf(prefix3) == 0 || lowerInitial.indexOf(prefix4) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts matches into two groups: contacts where an initial starts with the input come first;
     * then contacts whose lowercased name contains it or whose digit-only number contains it.
     */
    private List<ContactItem> filterBySearch(String searchInput) {
        List<ContactItem> contactItems = contactsLiveData.getValue();
        if (contactItems == null || contactItems.size() == 0) {
            return new LinkedList<>();
        }
        // Checked after the list check, so empty input with no contacts returns an empty list
        // rather than null.
        if (searchInput == null || searchInput.equals("")) {
            return contactItems;
        }
        // 不区分大小写
        String lowerSearchInput = searchInput.toLowerCase();
        List<ContactItem> nameResults = new LinkedList<>();
        List<ContactItem> normalizedNumbersResults = new LinkedList<>();
        for (ContactItem item : contactItems) {
            String name = item.displayName.toLowerCase();
            List<String> normalizedNumbers = item.normalizedNumbers;

            // Latin names carry only their first letter as an initial, so "a" puts "Anna" in the
            // first group, while "an" fails here and matches below through name.contains.
            if (anyNameStartsWith(lowerSearchInput, item.initials)) {
                nameResults.add(item);
            } else if (name.contains(lowerSearchInput)) {
                normalizedNumbersResults.add(item);
            } else {
                // Unlike the dial pad, the input is not stripped to digits here, so a number
                // matches only if its digit string contains the text as typed.
                for (String number : normalizedNumbers) {
                    if (number == null || number.equals("")) continue;
                    if (number.contains(lowerSearchInput)) {
                        normalizedNumbersResults.add(item);
                        break;
                    }
                }
            }
        }
        List<ContactItem> result = new LinkedList<>();
        //合并两个结果
        result.addAll(nameResults);
        result.addAll(normalizedNumbersResults);
        return result;
    }

    /**
     * Uses indexOf(...) == 0 as a starts-with test; the input is already lowercased by the caller.
     */
    private boolean anyNameStartsWith(String searchInput, ArrayList<String> nameInitials) {
        for (String initial : nameInitials) {
            String lowerInitial = initial.toLowerCase();
            if (lowerInitial.indexOf(searchInput) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取实例对象
     *
     * @param context 上下文
     * @return 实例对象
     */
    public static ContactManager getInstance(Context context) {
        // A context passed on later calls is ignored.
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    /**
     * Runs on its own thread from startLoading. It posts the contact list twice: first all
     * contacts without numbers and without initials, so the list can show quickly; then the
     * contacts with phone numbers.
     */
    private void loadContacts() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<ContactItem> contacts = queryContacts();
        // postValue may be merged with the second post if the main thread has not yet run, in
        // which case only the later list is delivered.
        contactsLiveData.postValue(contacts);
        NbbLog.i("PermissionCheck", "Start new Thread to update data: " + contacts.size());
        // Must come before queryContactsWithNumbers, because the orderable constructor reads
        // pinyinMap to fill Han initials.
        if (pinyinMap == null) {
            buildPinyinMap();
        }
        contactsById = queryContactsWithNumbers();
        // Copied into a new list so that consumers get a List and not the map's values view.
        contactsLiveData.postValue(new LinkedList<>(contactsById.values()));
        NbbLog.i("contactsWithNumbers loaded");
        // Reached only after both posts, so a reload waiting in reloadRunnable starts after this.
        loading = false;
    }

    private void startLoading() {
        if (!hasContactPermission()) {
            return;
        }
        final ContactManager that = this;
        Runnable runnable = () -> that.loadContacts();
        Thread thread = new Thread(runnable);
        // Set before the thread starts, so even a very fast load clears it after this line.
        loading = true;
        thread.start();
    }

    /**
     * Removing before posting collapses a burst of change notifications into a single pending run.
     */
    public void requestReload() {
        handler.removeCallbacks(reloadRunnable);
        handler.post(reloadRunnable);
    }

    /**
     * Reads one contact's star flag, lookup key, name and thumbnail, then its phone accounts and
     * emails. It returns Contact.UNKNOWN without permission, when the cursor is null, or when no
     * row has that id.
     */
    public Contact loadContactDetails(long id) {
        if (!hasContactPermission()) {
            return Contact.UNKNOWN;
        }
        String[] projection = {
                Contacts._ID,
                Contacts.STARRED,
                Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME_PRIMARY,
                Contacts.PHOTO_THUMBNAIL_URI,
        };
        String sortBy = String.format("%s ASC", Contacts.SORT_KEY_PRIMARY);
        String selection = Contacts._ID + " = ?";
        String[] arg = new String[]{String.valueOf(id)};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contactsUri, projection, selection, arg, sortBy);
        if (cursor == null) {
            return Contact.UNKNOWN;
        }
        List<Contact> contacts = new LinkedList<>();
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY);
        int photoIndex = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
        int keyIndex = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
        int favIndex = cursor.getColumnIndex(Contacts.STARRED);
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(idIndex);
            String contactName = cursor.getString(nameIndex);
            String photo = cursor.getString(photoIndex);
            String lookupKey = cursor.getString(keyIndex);
            // STARRED is read as a string and only "1" counts as a favorite.
            String fav = cursor.getString(favIndex);
            Contact c = new Contact(
                    contactId,
                    contactName,
                    photo,
                    lookupKey,
                    "1".equals(fav),
                    null);
            contacts.add(c);
        }
        cursor.close();
        // The _ID selection yields at most one row, so only the first entry is used.
        if (contacts.size() > 0) {
            Contact contact = contacts.get(0);
            List<PhoneAccount> phoneAccounts = new PhoneContentResolver(context, id).getContent();
            if (phoneAccounts != null) {
                contact.setPhoneAccounts(phoneAccounts.toArray(new PhoneAccount[0]));
            } else {
                contact = Contact.UNKNOWN;
            }
            // Get Email Accounts
            List<EmailAccount> emailAccounts = new LinkedList<>();
            // Email.CONTACT_ID selects every email row of this contact; DATA1, DATA2 and DATA3 are
            // the address, the type code and the custom label.
            Cursor cursorEmailAccounts = cr.query(emailUri, null, Email.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursorEmailAccounts != null) {
                int emailIndex = cursorEmailAccounts.getColumnIndex(Email.DATA1);
                int typeIndex = cursorEmailAccounts.getColumnIndex(Email.DATA2);
                int labelIndex = cursorEmailAccounts.getColumnIndex(Email.DATA3);
                while (cursorEmailAccounts.moveToNext()) {
                    String emailAddress = cursorEmailAccounts.getString(emailIndex);
                    int emailTypeCode = cursorEmailAccounts.getInt(typeIndex);
                    String customLabel = cursorEmailAccounts.getString(labelIndex);
                    // getTypeLabel gives the built-in name for the type code, or the custom label
                    // when the type is custom.
                    String emailTypeName = Email.getTypeLabel(context.getResources(), emailTypeCode, customLabel).toString();
                    EmailAccount emailAccount = new EmailAccount(id, emailAddress, emailTypeName);
                    emailAccounts.add(emailAccount);
                }
                cursorEmailAccounts.close();
            }
            contact.setEmailAccounts(emailAccounts.toArray(new EmailAccount[0]));
            return contact;
        }
        return Contact.UNKNOWN;
    }

    /**
     * Queries one row per phone number and folds the rows into one ContactItem per contact id. A
     * contact with two numbers gives two rows and one item holding both numbers, at the position
     * of its first row.
     */
    public LinkedHashMap<Long, ContactItem> queryContactsWithNumbers() {
        if (!hasContactPermission()) {
            return new LinkedHashMap<>();
        }
        LinkedHashMap<Long, ContactItem> contactItems = new LinkedHashMap<>();
        Uri _uri = phoneUri;
        String[] projection = {
                Phone.CONTACT_ID,
                Phone.NUMBER,
                Phone.DISPLAY_NAME_PRIMARY,
                Phone.STARRED
        };
        String sortBy = String.format("%s ASC", Phone.SORT_KEY_PRIMARY);
        // A bare column name as the selection keeps rows whose HAS_PHONE_NUMBER value is non-zero.
        String selection = Phone.HAS_PHONE_NUMBER;
        // Asks the provider to add address-book index extras and to drop duplicate entries.
        _uri = _uri.buildUpon()
                .appendQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true")
                .appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true")
                .build();
        Cursor cursor = context.getContentResolver().query(_uri, projection, selection, null, sortBy);
        if (cursor == null) {
            return contactItems;
        }

        int contactIdIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
        int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME_PRIMARY);
        int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
        int favIndex = cursor.getColumnIndex(Phone.STARRED);
        // Iterate and group phone numbers by contact_id
        while (cursor.moveToNext()) {

            // Get contact ID
            long contactId = cursor.getLong(contactIdIndex);

            String name = cursor.getString(nameIndex);
            if (name == null) {
                // Replaced by an empty string because the orderable constructor calls length() on
                // the name.
                name = "";
            }
            String number = cursor.getString(numberIndex);
            if (number == null) {
                number = "";
            }
            boolean fav = "1".equals(cursor.getString(favIndex));
            // The first row for an id builds the item with its initials; later rows only add
            // numbers, so name and star flag come from the first row.
            ContactItem item = contactItems.get(contactId);
            if (item == null) {
                item = new ContactItem(contactId, name, new LinkedList<String>(), fav, true);
            }
            item.addPhoneNumber(number);
            // Putting an existing key again keeps its original position in the LinkedHashMap.
            contactItems.put(contactId, item);
        }
        cursor.close();
        return contactItems;
    }

    /**
     * Lists every contact, with or without numbers, sorted by the primary sort key; items have no
     * numbers and no initials, so filters match them only by name substring.
     */
    public LinkedList<ContactItem> queryContacts() {
        if (!hasContactPermission()) {
            return new LinkedList<>();
        }

        List<ContactItem> contacts = new LinkedList<>();
        Uri uri = contactsUri.buildUpon()
                .appendQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true")
                .appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true")
                .build();
        String[] projection = new String[]{
                Contacts._ID,
                Contacts.DISPLAY_NAME_PRIMARY,
                Contacts.STARRED
        };

        String sortBy = String.format("%s ASC", Contacts.SORT_KEY_PRIMARY);
        String selection = null;
        Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                selection,
                null,
                sortBy);
        if (cursor == null) {
            return new LinkedList<>();
        }
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY);
        int favIndex = cursor.getColumnIndex(Contacts.STARRED);
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(idIndex);
            String name = cursor.getString(nameIndex);
            if (name == null) {
                name = "";
            }
            boolean fav = "1".equals(cursor.getString(favIndex));
            ContactItem c = new ContactItem(
                    contactId,
                    name,
                    new LinkedList<String>(),
                    fav);
            contacts.add(c);
        }
        cursor.close();
        // The cast holds because the list was created as a LinkedList.
        return (LinkedList<ContactItem>) contacts;
    }

    public boolean hasContactPermission() {
        return PermissionUtils.hasAllPermissions(context, requiredPermissions);
    }

    public LiveData<List<ContactItem>> getDialPadResults() {
        return dialPadResults;
    }

    public LiveData<List<ContactItem>> getSearchResults() {
        return searchResults;
    }

    /**
     * Must be called on the main thread because it uses setValue.
     */
    public void setDialPadInput(String input) {
        dialPadInputLiveData.setValue(input);
    }

    public void setSearchInput(String input) {
        searchInputLiveData.setValue(input);
    }

    /**
     * 联系人内容观察者，在数据发生改变之后，重新加载数据
     */
    class ContactObserver extends ContentObserver {

        /**
         * Passing null, as the constructor does, means onChange runs on a thread chosen by the
         * platform.
         */
        public ContactObserver(Handler handler) {
            super(handler);
        }

        /**
         * Hands off to the two-argument version, so both callbacks end in requestReload.
         */
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
            NbbLog.i("", "~~~~~~" + selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            NbbLog.i("", "");
            ContactManager.this.requestReload();
        }
    }

    /**
     * 联系人信息实体类
     */
    public static class ContactItem {

        /**
         * Parallel to phoneNumbers: each entry is that number with all non-digits removed.
         */
        public List<String> normalizedNumbers = new LinkedList<>();
        public long contactId;
        public String displayName;
        public boolean starred;
        /**
         * Holds RandomPaletteColors.randomPaletteColor's result for the id's hash; the argument
         * depends only on contactId.
         */
        public int contactHash;
        /**
         * Lowercase prefixes matched by the filters: one Latin letter or the pinyin syllables of a
         * Han first character. It stays empty for items built without the orderable flag.
         */
        public ArrayList<String> initials;
        private List<String> phoneNumbers;

        /**
         * Keeps the given list, so addPhoneNumber appends to the caller's list.
         */
        public ContactItem(
                long contactId,
                String displayName,
                List<String> phoneNumbers,
                boolean starred
        ) {
            this.contactId = contactId;
            this.displayName = displayName;
            this.phoneNumbers = phoneNumbers;
            this.starred = starred;
            this.contactHash = RandomPaletteColors.randomPaletteColor(Long.valueOf(contactId).hashCode(), true);
            initials = new ArrayList<>();
            for (String p : phoneNumbers) {
                normalizedNumbers.add(NbbUtils.removeNonDigit(p));
            }
        }

        /**
         * Updates both lists together so that they stay the same length.
         */
        public void addPhoneNumber(String phoneNumber) {
            this.phoneNumbers.add(phoneNumber);
            this.normalizedNumbers.add(NbbUtils.removeNonDigit(phoneNumber));
        }

        /**
         * With orderable true, it also fills initials from the name's first character.
         */
        public ContactItem(
                long contactId,
                String displayName,
                List<String> phoneNumber,
                boolean starred,
                boolean orderable
        ) {

            this(contactId, displayName, phoneNumber, starred);
            if (!orderable) return;
            // A space stays in place for an empty name, so neither branch adds an initial.
            char first_letter = ' ';
            if (displayName.length() != 0) {
                first_letter = displayName.toLowerCase().charAt(0);
            }
            // The letter was lowercased above, so the stored initial is always a lowercase Latin
            // letter.
            if (('A' <= first_letter && first_letter <= 'Z') || (('a' <= first_letter && first_letter <= 'z'))) {
                initials.add(String.valueOf(first_letter));
            } else if (isHanCharacter(first_letter) && pinyinMap != null) {

                // The char is used as the key, so only characters in the Basic Multilingual Plane
                // can be found. A name starting with a character whose map entry is "chang zhang"
                // gets both syllables as initials, so the 2 and 9 keys both match.
                String pinyin = pinyinMap.get((int) first_letter);
                if (pinyin == null) return;
                String[] syllables = pinyin.split("\\s+");
                Collections.addAll(initials, syllables);
            }
        }

        /**
         * Tests the Unicode script, so any Han ideograph passes, whether or not the pinyin map has
         * it.
         */
        private boolean isHanCharacter(int first_letter) {
            return Character.UnicodeScript.of(first_letter) == Character.UnicodeScript.HAN;
        }

        public List<String> getPhoneNumbers() {
            return phoneNumbers;
        }

        public List<String> getNormalizedNumbers() {
            return normalizedNumbers;
        }

        public boolean isStarred() {
            return starred;
        }
    }


}
