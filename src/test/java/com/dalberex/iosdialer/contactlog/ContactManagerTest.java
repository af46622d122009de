/*
 * Runs ContactManager over TestContactsProvider seeded with four contacts. Alice is starred with
 * one number and an email, Bob has two numbers, 张伟 has one number and Zed has none. Each test
 * grants READ_CONTACTS, registers a fresh provider (which also clears the shared ContactManager)
 * and builds a new manager. Lists load on the manager's worker thread after requestReload, so
 * tests keep the LiveData observed and wait with await. After that, each filter's result is read
 * with getValue straight after its input is set, and the tests rely on that update being
 * synchronous.
 */
package com.dalberex.iosdialer.contactlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.dralevo.contactlog.contacts.Contact;
import com.dralevo.data.HeaderListBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    private Application app;
    private ContactManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider provider = TestContactsProvider.register();
        provider.addContact(1, "Alice", true, Arrays.asList("+1 555-123-4567"), Collections.singletonList("alice@example.com"));
        provider.addContact(2, "Bob", false, Arrays.asList("555 0000", "555-0001"), Collections.emptyList());
        provider.addContact(3, "张伟", false, Arrays.asList("138 0013 8000"), Collections.emptyList());
        // Zed has no number, so a load of three items shows that contacts without numbers are left
        // out.
        provider.addContact(4, "Zed", false, Collections.emptyList(), Collections.emptyList());
        manager = new ContactManager(app);
    }

    /** Loads on the manager's worker thread, then hands the main looper what it posted. */
    static List<ContactManager.ContactItem> await(LiveData<List<ContactManager.ContactItem>> data, int size) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ContactManager.ContactItem> value = data.getValue();
            if (value != null && value.size() == size) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("contacts not loaded: " + data.getValue());
    }

    private static List<String> names(List<ContactManager.ContactItem> items) {
        List<String> names = new ArrayList<>();
        for (ContactManager.ContactItem item : items) names.add(item.displayName);
        return names;
    }

    @Test
    public void loadsContactsWithNumbersIntoSections() throws Exception {
        // observeForever keeps the LiveData active, and the empty observer ignores the values.
        manager.getSearchResults().observeForever(items -> { });
        manager.requestReload();

        List<ContactManager.ContactItem> items = await(manager.getSearchResults(), 3);
        assertEquals(Arrays.asList("Alice", "Bob", "张伟"), names(items));
        // Bob's numbers come back in insertion order and as typed, not reduced to digits.
        assertEquals(Arrays.asList("555 0000", "555-0001"), items.get(1).getPhoneNumbers());

        ContactSectionBundler bundler = new ContactSectionBundler(items.toArray(new ContactManager.ContactItem[0]));
        HeaderListBundle<ContactManager.ContactItem> sections = bundler.getHeadersOnlyBundle();
        // Each header is the name's first character, so 张伟 falls under 张.
        assertArrayEquals(new String[]{"A", "B", "张"}, sections.getHeaders());
        assertArrayEquals(new Integer[]{1, 1, 1}, sections.getHeadersCounts());
        assertEquals("Alice", bundler.getStarredContacts()[0].displayName);
        assertEquals(1, bundler.getStarredContacts().length);
    }

    @Test
    public void searchMatchesInitialsPinyinNamesAndDigits() throws Exception {
        manager.getSearchResults().observeForever(items -> { });
        manager.requestReload();
        await(manager.getSearchResults(), 3);

        // zh is expected to match 张伟 through its pinyin, li to match Alice by its letters, and
        // 5550001 to match Bob's 555-0001 by its digits.
        manager.setSearchInput("zh");
        assertEquals(Collections.singletonList("张伟"), names(manager.getSearchResults().getValue()));
        manager.setSearchInput("li");
        assertEquals(Collections.singletonList("Alice"), names(manager.getSearchResults().getValue()));
        manager.setSearchInput("5550001");
        assertEquals(Collections.singletonList("Bob"), names(manager.getSearchResults().getValue()));
    }

    @Test
    public void dialPadMatchesT9InitialOnOneKeyAndDigitsOtherwise() throws Exception {
        manager.getDialPadResults().observeForever(items -> { });
        manager.requestReload();
        await(manager.getDialPadResults(), 3);

        // A single key acts as an initial: 2 matches the A and B of Alice and Bob, and 9 matches
        // the Z starting 张伟's pinyin.
        manager.setDialPadInput("2");
        assertEquals(Arrays.asList("Alice", "Bob"), names(manager.getDialPadResults().getValue()));
        manager.setDialPadInput("9");
        assertEquals(Collections.singletonList("张伟"), names(manager.getDialPadResults().getValue()));
        // Two keys match numbers only, by their digits: "(+1) 555-123" holds 1555123.
        manager.setDialPadInput("1555123");
        assertEquals(Collections.singletonList("Alice"), names(manager.getDialPadResults().getValue()));
        // With two keys only digits count, and no stored number holds 25 in a row (Alice's digits
        // are 15551234567).
        manager.setDialPadInput("25");
        assertTrue(manager.getDialPadResults().getValue().isEmpty());
    }

    @Test
    public void contactDetailsCarryNumbersAndEmails() {
        // Read directly, with no reload or looper idling before it.
        Contact alice = manager.loadContactDetails(1);
        assertEquals("Alice", alice.getName());
        assertTrue(alice.getIsStarred());
        assertEquals("+1 555-123-4567", alice.getPhoneAccounts()[0].getNumber());
        assertEquals("alice@example.com", alice.getEmailAccounts()[0].getEmail());
        // An id with no contact row gives Contact.UNKNOWN rather than null.
        assertEquals(Contact.UNKNOWN, manager.loadContactDetails(99));
    }

    @Test
    public void withoutContactsPermissionNothingLoads() {
        // Permission is denied after setUp filled the provider, so the empty result comes from the
        // permission check and not from an empty table.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(manager.queryContacts().isEmpty());
        assertEquals(Contact.UNKNOWN, manager.loadContactDetails(1));
    }
}
