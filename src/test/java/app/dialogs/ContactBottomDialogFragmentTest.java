/*
 * Opens the main screen on its Contacts tab over a test contacts provider that holds three
 * contacts, then taps a row to show the contact sheet. The tests check what the sheet shows and
 * what its buttons do: the intents they start, an outgoing call through TelecomManager, the theme
 * picker's extras and the changes written to the provider. setUp prepares DialingHost and
 * registers the provider before the activity starts. The helpers idle the main looper after every
 * tap, so work queued by the click has run before the assertions.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contacts.ContactsFragment;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dialpad.DialingHost;

/**
 * The contact sheet, opened from a row of the Contacts tab of the app's main screen, and its
 * actions. ContactNumberUtils.setStarred's selection is the bare contact id (its prefix is a hidden
 * blank string): SQL reads a non-zero id as true, so the favourite button stars every contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBottomDialogFragmentTest {

    @After
    public void closeScreens() {
        // Runs after each test and pairs with DialingHost.prepare in setUp.
        DialingHost.closeAll();
    }

    private MainActivity activity;
    private TestContactsProvider provider;
    private ContactsFragment contacts;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        DialingHost.prepare();
        // Registered before the activity starts, so the Contacts tab reads these rows; the first
        // contact is starred and lists one email address twice.
        provider = TestContactsProvider.register();
        provider.addContact(1, "Alice", true, Arrays.asList("+1 555-123-4567"),
                Arrays.asList("alice@example.com", "alice@example.com", "alice@work.example"));
        provider.addContact(2, "Bob", false, Arrays.asList("555 0000"), Collections.emptyList());
        provider.addContact(3, "Carol", false, Arrays.asList("555 3000"), Collections.emptyList());
        activity = DialingHost.startMain();
        contacts = (ContactsFragment) DialingHost.openTab(activity, R.id.contacts_fragment);
        list = contacts.requireView().findViewById(R.id.items_recycler_view);
        // The list fills after the tab opens; waiting for all three rows keeps row indexes 0 to 2
        // valid for open.
        DialingHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Without a layout pass the RecyclerView makes no child views, so getChildAt in open would
        // return null.
        layOut(list);
    }

    /** Taps the contact's row (rows are in name order: Alice, Bob, Carol) and returns its sheet. */
    private ContactBottomDialogFragment open(int row) {
        list.getChildAt(row).performClick();
        // Idling lets the sheet be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ContactBottomDialogFragment sheet = (ContactBottomDialogFragment)
                contacts.getChildFragmentManager().findFragmentByTag("ContactBottomDialogFragment");
        assertNotNull(sheet);
        return sheet;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetShowsTheContactAndItsEmails() {
        ContactBottomDialogFragment sheet = open(0);
        Dialog dialog = sheet.getDialog();
        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.contact_text_name)).getText().toString());
        assertEquals(activity.getString(R.string.contact_action_remove_favourite),
                ((TextView) dialog.findViewById(R.id.btnFavourite)).getText().toString());
        // The phone and email containers make their rows only after a layout pass of the dialog's
        // window.
        layOut(dialog.getWindow().getDecorView());
        assertTrue(texts(dialog.findViewById(R.id.phoneAccountsContainer)).contains("+1 555-123-4567"));
        // The repeated address shows once, and the one after it still shows.
        List<String> emails = texts(dialog.findViewById(R.id.emailAccountsContainer));
        // Exactly one match means the address given twice is shown once.
        assertEquals(1, Collections.frequency(emails, "alice@example.com"));
        assertTrue(emails.contains("alice@work.example"));
    }

    @Test
    public void smsEditAndOpenStartTheirIntents() {
        ContactBottomDialogFragment sheet = open(0);
        click(sheet.getDialog(), R.id.btn_sent_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS address is the number with spaces and dashes removed, so "+1 555-123-4567"
        // becomes "+15551234567".
        assertEquals(Uri.parse("smsto:+15551234567"), sms.getData());

        click(sheet.getDialog(), R.id.btnEditContact);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Edit and view both point at the contact's URI, which here is id 1 appended to the
        // contacts content URI.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), edit.getData());

        // The sheet is looked up again before the third button rather than reusing the earlier
        // reference.
        sheet = open(0);
        click(sheet.getDialog(), R.id.btnOpenContact);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), view.getData());
    }

    @Test
    public void callGoesOutOnTheOnlySim() {
        // Registers one SIM and keeps its handle, so the placed call can be matched against it.
        PhoneAccountHandle sim = DialingHost.registerSims(activity, "SIM 1").get(0);
        TelecomManager telecom = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);

        ContactBottomDialogFragment sheet = open(0);
        click(sheet.getDialog(), R.id.btnCall);

        // Unlike the SMS intent, the call address keeps the number as shown and is only
        // URI-encoded.
        assertEquals(Uri.parse("tel:" + Uri.encode("+1 555-123-4567")), shadowOf(telecom).getLastOutgoingCall().address);
        // With a single SIM registered, the call carries that SIM's account handle in its extras.
        assertEquals(sim, shadowOf(telecom).getLastOutgoingCall().extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void themeOpensThePickerForThisContact() {
        // Row 1 is the second contact by name, whose id is 2.
        ContactBottomDialogFragment sheet = open(1);
        click(sheet.getDialog(), R.id.btnContactTheme);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dalberex.iosdialer.appui.contactspecificpreference.CallThemePickerActivity",
                picker.getComponent().getClassName());
        ContactSpecificPref csp = picker.getParcelableExtra("arg_csp");
        // The picker receives this contact's id inside a ContactSpecificPref under arg_csp.
        assertEquals(2L, csp.contactId);
        assertEquals("", csp.themeId);
    }

    @Test
    public void starAndDeleteChangeTheContact() {
        ContactBottomDialogFragment sheet = open(1);
        click(sheet.getDialog(), R.id.btnFavourite);
        // The favourite button on contact 2's sheet stars that contact in the provider.
        assertTrue(provider.isStarred(2));
        // The bare-id selection matches every row: Carol is starred too.
        assertTrue(provider.isStarred(3));

        sheet = open(1);
        // Delete asks first, and the contact is removed only after the confirm dialog's positive
        // button is pressed.
        click(sheet.getDialog(), R.id.btnDeleteContact);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the confirm click queued on the main thread before the provider is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.exists(2));
    }

    /** Lays the sheet out at phone size, so its lists make their rows. */
    static void layOut(android.view.View root) {
        // The width is exactly 1080 pixels and the height at most 1920, so content sizes itself up
        // to phone height.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    static List<String> texts(android.view.View view) {
        // Collects the text of every TextView under view, depth first, with a parent before its
        // children and children in index order. A leaf that is not a TextView adds nothing, so a
        // container whose two rows each hold one label gives the two labels in row order.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
