/*
 * Checks that the Favourites tab shows only starred contacts and that tapping a row opens the
 * contact bottom sheet. Two of the three contacts are starred. The tab is opened with the contacts
 * test's openTab helper, so the list is loaded and laid out before rows are read by position.
 */
package com.dalberex.iosdialer.appui.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contacts.ContactsFragmentTest;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.dialpad.DialingHost;

/** The Favourites tab of the app's main screen lists the starred contacts; a row opens the sheet. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @After
    public void closeScreens() {
        DialingHost.closeAll();
    }

    @Test
    public void listsOnlyStarredContactsAndOpensTheSheet() throws Exception {
        DialingHost.prepare();
        TestContactsProvider provider = TestContactsProvider.register();
        // The boolean argument stars the first and third contacts and leaves the second unstarred.
        provider.addContact(1, "Alice", true, Arrays.asList("555 1000"), Collections.emptyList());
        provider.addContact(2, "Bob", false, Arrays.asList("555 2000"), Collections.emptyList());
        provider.addContact(3, "Dora", true, Arrays.asList("555 3000"), Collections.emptyList());
        MainActivity activity = DialingHost.startMain();

        // An expected count of 2 makes the helper wait until only the starred rows are loaded.
        RecyclerView list = ContactsFragmentTest.openTab(activity, R.id.favourites_fragment, 2);
        FavouritesFragment fragment = (FavouritesFragment) DialingHost.currentTab(activity);

        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Dora", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        // The empty-state text stays hidden because the list has rows.
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.items_empty_text).getVisibility());

        // Clicks the second laid-out row; that row exists only because openTab measured and laid
        // out the view.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by tag in the tab's child fragment manager, where the click is
        // expected to add it.
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("ContactBottomDialogFragment"));
    }
}
