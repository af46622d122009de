/*
 * Drives the keypad tab of MainActivity through DialingHost with three registered contacts, then
 * reads the suggestion list's rows by their title text. setUp prepares consent and singletons and
 * registers the contacts before starting the screen and opening the keypad tab, so the rows are
 * already in the provider when the screen starts. Each key press idles the main looper. Loads that
 * run on worker threads are awaited with idleUntil before each assertion. closeScreens destroys
 * the tracked screens after every test.
 */
package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dialpad.DialingHost;

/**
 * On the keypad tab of the app's main screen, the Android dial pad's suggestion list follows
 * the typed digits (T9 initials, then numbers), and a match opens the contact's sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFragmentTest {

    @After
    public void closeScreens() {
        // Screens left alive would keep observing NbbEvent2 and take the next test's events, so
        // every screen startMain tracked is destroyed here.
        DialingHost.closeAll();
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        DialingHost.prepare();
        DialingHost.registerContacts(
                new Object[]{1L, "Kate", "551 234 5678"},
                new Object[]{2L, "Liam", "777 0002"},
                new Object[]{3L, "Bob", "234 0003"});
        activity = DialingHost.startMain();
        DialingHost.openTab(activity, R.id.keypad_fragment);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.items_recycler_view);
        // An exact 1080x1920 measure and layout makes the RecyclerView bind its rows under
        // Robolectric, so getChildCount reflects what the adapter shows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private List<String> shownNames() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each bound row's txtTitle, so the names come back in display order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    private void press(int... keyIds) {
        for (int id : keyIds) {
            activity.findViewById(id).performClick();
        }
        // One idle after all the clicks lets the work the presses posted run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneKeyMatchesInitialsMoreKeysMatchNumbersAndAMatchOpensItsSheet() throws Exception {
        // "+" alone (a long press on 0) has no digit, so it matches no number.
        activity.findViewById(R.id.key_0).performLongClick();
        DialingHost.idleUntil(() -> shownNames().isEmpty());
        assertEquals(List.of(), shownNames());
        // Delete removes the "+", so the next key starts from an empty number.
        press(R.id.dial_pad_button_delete);

        // One 5 matches Kate and Liam by T9 initial (K and L are on 5), while Bob's B is on 2.
        press(R.id.key_5);
        DialingHost.idleUntil(() -> shownNames().size() == 2);
        assertEquals(List.of("Kate", "Liam"), shownNames());

        // With 55 the initials no longer match, but Kate's number 551 234 5678 starts with 55 and
        // Liam's 777 0002 does not, so only Kate is left.
        press(R.id.key_5);
        DialingHost.idleUntil(() -> shownNames().size() == 1);
        assertEquals(List.of("Kate"), shownNames());

        // The whole number, shown formatted ("(551) 234-5678"), still lists its contact and
        // offers no new contact.
        press(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
                R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8);
        // The typed digits are now 5512345678, which is Kate's number without its spaces.
        DialingHost.idleUntil(() -> shownNames().size() == 1);
        assertEquals(List.of("Kate"), shownNames());
        // The create-contact menu stays GONE because the typed number already belongs to a
        // contact.
        assertEquals(View.GONE, activity.findViewById(R.id.linBottomCreateContactMenu).getVisibility());

        list().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findFragment returns the fragment that owns the list view, and the contact sheet is
        // looked up by its tag in that fragment's child manager.
        Fragment suggestions = FragmentManager.findFragment(activity.findViewById(R.id.items_recycler_view));
        assertNotNull(suggestions.getChildFragmentManager().findFragmentByTag("ContactBottomDialogFragment"));
    }
}
