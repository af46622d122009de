/*
 * Covers the Contacts tab: it lists the contacts from a test provider under letter headers,
 * narrows them by search, and its add button starts the system insert screen. Each test adds three
 * contacts before the main activity starts, so the tab's first load already includes them. The
 * static openTab helper is also used by the favourites test. It waits for an expected row count,
 * then measures and lays out the fragment so the list's row views exist and can be read by
 * position.
 */
package com.dalberex.iosdialer.appui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.dialpad.DialingHost;

/** The Contacts tab of the app's main screen over the registered contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @After
    public void closeScreens() {
        DialingHost.closeAll();
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Called before the provider is registered and the contacts are added, so the setup
        // happens first and the rows are then available to the app.
        DialingHost.prepare();
        TestContactsProvider provider = TestContactsProvider.register();
        // The boolean marks a starred contact; the favourites test relies on the same flag to
        // choose the contacts it expects.
        provider.addContact(1, "Alice", true, Arrays.asList("555 1000"), Collections.emptyList());
        provider.addContact(2, "Bob", false, Arrays.asList("555 2000"), Collections.emptyList());
        provider.addContact(3, "Carol", false, Arrays.asList("555 3000"), Collections.emptyList());
        // Started only after all three contacts exist, so the list's first load already sees them.
        activity = DialingHost.startMain();
    }

    /** Taps the tab and waits for the contacts to load into its list, laid out at phone size. */
    public static RecyclerView openTab(MainActivity activity, int tabId, int rows) throws InterruptedException {
        Fragment fragment = DialingHost.openTab(activity, tabId);
        RecyclerView list = fragment.requireView().findViewById(R.id.items_recycler_view);
        // The contacts load asynchronously, so the row count is polled instead of being read once
        // right after the tab opens.
        DialingHost.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        // Checks the count again so that a wrong number fails with both the expected and the
        // actual value shown.
        assertEquals(rows, list.getAdapter().getItemCount());
        View root = fragment.requireView();
        // A RecyclerView creates its row views only after measure and layout, so without these two
        // calls getChildAt would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheContactsUnderTheirLettersAndSearchNarrowsThem() throws Exception {
        RecyclerView list = openTab(activity, R.id.contacts_fragment, 3);

        View first = list.getChildAt(0);
        assertEquals("Alice", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        // Only the first row of each letter group is expected to carry the letter in its header
        // view.
        assertEquals("A", ((TextView) first.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals("Carol", ((TextView) list.getChildAt(2).findViewById(R.id.txtTitle)).getText().toString());

        ((TextView) activity.findViewById(R.id.items_search_bar)).setText("bo");
        // Runs the main-thread work the text change posted, so the filtered list reaches the
        // adapter before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addOpensTheContactsInsertScreen() throws Exception {
        openTab(activity, R.id.contacts_fragment, 3);

        activity.findViewById(R.id.addContactButton).performClick();
        // Robolectric records started intents instead of launching them, so the insert intent is
        // read back from the shadow.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
    }
}
