/*
 * Drives the keypad tab through both keypad styles and checks the outgoing calls recorded by
 * Robolectric's TelecomManager shadow. The checks cover which number is dialled, through which
 * SIM, when no call is placed, and the contact and SMS intents started for an unknown number. Each
 * test registers its SIMs, call log, contacts or style preference before openKeypadTab starts the
 * main activity. keypadOf finds the active keypad inside the tab's child fragment manager, which
 * is how the tests tell the two styles apart and reach the SIM chooser. press clicks the views in
 * order and idles the main looper only once, after the last click.
 */
package com.dalberex.iosdialer.appui.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.RecentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

import app.dialpad.DialingHost;
import app.dialpad.DialpadFragment;
import app.dialpad.KeypadFragment;
import prefs.AppPrefs;

/**
 * The keypad tab of the app's main screen (KeypadContainerFragment
 * with the Android-style DialpadFragment by default, or the iOS-style KeypadFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadContainerFragmentTest {

    @After
    public void closeScreens() {
        DialingHost.closeAll();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DialingHost.prepare();
    }

    /** Starts the app and taps the keypad tab. */
    private MainActivity openKeypadTab() {
        MainActivity activity = DialingHost.startMain();
        // Fails early if the keypad tab's fragment is of another type, before any key is pressed.
        assertTrue(DialingHost.openTab(activity, R.id.keypad_fragment) instanceof KeypadContainerFragment);
        return activity;
    }

    private static Fragment keypadOf(MainActivity activity) {
        // The keypad fragment sits in the tab's child container, so which style is active can be
        // read from its class.
        return DialingHost.currentTab(activity).getChildFragmentManager().findFragmentById(R.id.layout);
    }

    /**
     * The key views are looked up on the activity, so the same ids work for either keypad style
     * while it is showing.
     */
    private static void press(MainActivity activity, int... keyIds) {
        for (int id : keyIds) {
            activity.findViewById(id).performClick();
        }
        // Posted work runs after all clicks, so calls or dialogs triggered by the last key are
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowTelecomManager telecom() {
        return shadowOf(app.getSystemService(TelecomManager.class));
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9+]", "");
    }

    private static String typed(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.dial_pad_edit_text)).getText().toString();
    }

    /** Picks the entry of the SIM chooser the keypad shows. */
    private static void chooseSim(Fragment keypad, int index) {
        // The chooser is expected among the keypad fragment's child fragments under this tag; the
        // assertion fails if the call button did not show it.
        DialogFragment chooser = (DialogFragment) keypad.getChildFragmentManager().findFragmentByTag("ChooseSimDialogFragment");
        assertNotNull(chooser);
        ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        // Clicks the entry at the index, so index 1 picks the second registered SIM.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void androidKeypadDialsTypedDigitsThroughTheOnlySim() {
        // The handles are returned in label order, so index 0 is the one for "SIM A".
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A");
        MainActivity activity = openKeypadTab();
        assertTrue(keypadOf(activity) instanceof DialpadFragment);

        // Ten key presses are expected to give the ten-digit "5551234567".
        press(activity, R.id.key_5, R.id.key_5, R.id.key_5, R.id.key_1, R.id.key_2, R.id.key_3,
                R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7);
        assertEquals("5551234567", digits(typed(activity)));
        press(activity, R.id.dial_pad_button_call);

        ShadowTelecomManager.OutgoingCallRecord call = telecom().getOnlyOutgoingCall();
        assertEquals(PhoneAccount.SCHEME_TEL, call.address.getScheme());
        assertEquals("5551234567", digits(call.address.getSchemeSpecificPart()));
        // With one SIM there is no chooser, so the call carries that SIM's handle in its extras.
        assertEquals(sims.get(0), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void withTwoSimsTheCallGoesThroughTheChosenOne() {
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A", "SIM B");
        MainActivity activity = openKeypadTab();

        press(activity, R.id.key_1, R.id.key_2, R.id.key_3);
        press(activity, R.id.dial_pad_button_call);
        // No call is placed yet because the chooser is waiting for a choice.
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
        chooseSim(keypadOf(activity), 1);

        ShadowTelecomManager.OutgoingCallRecord call = telecom().getOnlyOutgoingCall();
        assertEquals("123", digits(call.address.getSchemeSpecificPart()));
        // Choosing index 1 routes the call through the second handle.
        assertEquals(sims.get(1), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void callOnAnEmptyPadFillsTheLastOutgoingNumberThenDialsIt() throws Exception {
        DialingHost.registerSims(app, "SIM A");
        // One outgoing call-log entry, with the number, the outgoing type and a timestamp.
        DialingHost.registerCallLog(new Object[]{"5550100", CallLog.Calls.OUTGOING_TYPE, 1000L});
        MainActivity activity = openKeypadTab();
        // The last outgoing number loads asynchronously; if it were still empty, the first press
        // would have nothing to fill in.
        DialingHost.idleUntil(() -> !RecentManager.getInstance(app).getLastOutgoingNumber().isEmpty());

        press(activity, R.id.dial_pad_button_call);
        // The first press on an empty pad only fills the field and places no call.
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
        assertEquals("5550100", digits(typed(activity)));

        press(activity, R.id.dial_pad_button_call);
        // The second press dials the number that was filled in.
        assertEquals("5550100", digits(telecom().getOnlyOutgoingCall().address.getSchemeSpecificPart()));
    }

    @Test
    public void longPressOnOneCallsVoicemail() {
        DialingHost.registerSims(app, "SIM A");
        MainActivity activity = openKeypadTab();

        // A long press, unlike a click, is expected to place a voicemail call instead of typing
        // "1".
        activity.findViewById(R.id.key_1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PhoneAccount.SCHEME_VOICEMAIL, telecom().getOnlyOutgoingCall().address.getScheme());
    }

    @Test
    public void withoutANetworkCountryTypedDigitsAreShownButNeverDialled() {
        DialingHost.registerSims(app, "SIM A");
        // Set before the tab opens, so the keypad starts without a network country.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkCountryIso("");
        MainActivity activity = openKeypadTab();

        press(activity, R.id.key_5, R.id.key_5);

        // formatNumber gives "" without a country, so the stored number stays empty and the call
        // button takes the redial branch (no call log here) instead of dialling.
        assertEquals("55", typed(activity));
        press(activity, R.id.dial_pad_button_call);
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
    }

    @Test
    public void anUnknownTypedNumberCanBeSavedOrTexted() throws Exception {
        MainActivity activity = openKeypadTab();
        press(activity, R.id.key_9, R.id.key_9, R.id.key_9);
        // No contacts are registered, so "999" is unknown and the create-contact menu is expected
        // to appear after the lookup finishes.
        DialingHost.idleUntil(() -> activity.findViewById(R.id.linBottomCreateContactMenu).getVisibility() == View.VISIBLE);

        press(activity, R.id.linAddNewContact);
        // Each menu press starts one intent, which is read straight away so the next read gets the
        // next press's intent.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("999", digits(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE)));

        press(activity, R.id.linAddToExisting);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, pick.getAction());
        assertEquals("999", digits(pick.getStringExtra(ContactsContract.Intents.Insert.PHONE)));

        press(activity, R.id.linSendSms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number in the SENDTO data may be percent-encoded, so it is decoded before the digits
        // are compared.
        assertEquals("999", digits(Uri.decode(sms.getData().getSchemeSpecificPart())));
    }

    @Test
    public void iosKeypadDialsTypedDigitsThroughTheChosenSim() {
        // false selects the iOS-style keypad, as the toggle test confirms; it is set before the
        // tab is created, so that style is built first.
        AppPrefs.getInstance(app).setKeypadStyle(false);
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A", "SIM B");
        MainActivity activity = openKeypadTab();
        assertTrue(keypadOf(activity) instanceof KeypadFragment);

        press(activity, R.id.key_2, R.id.key_0, R.id.key_2);
        // The iOS keypad uses its own text field id, not the pad's dial_pad_edit_text.
        assertEquals("202", digits(((EditText) activity.findViewById(R.id.keypad_edit_text)).getText().toString()));
        press(activity, R.id.btnCall);
        // Two SIMs bring up the chooser here too, and index 1 picks the second SIM.
        chooseSim(keypadOf(activity), 1);

        ShadowTelecomManager.OutgoingCallRecord call = telecom().getOnlyOutgoingCall();
        assertEquals(PhoneAccount.SCHEME_TEL, call.address.getScheme());
        assertEquals("202", digits(call.address.getSchemeSpecificPart()));
        assertEquals(sims.get(1), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void switchButtonTogglesTheKeypadStyleAndRemembersIt() {
        MainActivity activity = openKeypadTab();
        assertTrue(keypadOf(activity) instanceof DialpadFragment);

        // Each click swaps the keypad fragment and flips the stored style; the second click
        // restores both.
        activity.findViewById(R.id.changeKeypadStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypadOf(activity) instanceof KeypadFragment);
        assertFalse(AppPrefs.getInstance(app).isKeypadStyle());

        activity.findViewById(R.id.changeKeypadStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypadOf(activity) instanceof DialpadFragment);
        assertTrue(AppPrefs.getInstance(app).isKeypadStyle());
    }

    @Test
    public void iosKeypadShowsTheFirstMatchingContactAndHowManyMore() throws Exception {
        AppPrefs.getInstance(app).setKeypadStyle(false);
        // Each row is an id, a display name and a phone number.
        DialingHost.registerContacts(
                new Object[]{1L, "Kate", "555 0001"},
                new Object[]{2L, "Liam", "777 0002"},
                new Object[]{3L, "Bob", "234 0003"});
        MainActivity activity = openKeypadTab();
        TextView name = activity.findViewById(R.id.txtContactName);
        TextView more = activity.findViewById(R.id.txtSuggestionCounts);

        press(activity, R.id.key_5);
        // Waits for both the name and the count text, because they can be filled at different
        // times.
        DialingHost.idleUntil(() -> name.getVisibility() == View.VISIBLE && more.getText().length() > 0);

        // "5" is J/K/L on the T9 keys: Kate and Liam by initial (Bob's number has no 5 either).
        assertEquals("Kate", name.getText().toString());
        // The string resource is formatted with 1, meaning one match beyond the name shown.
        assertEquals(app.getString(R.string.suggestion_more, 1), more.getText().toString());

        // "1 more" opens the suggestion sheet with every match.
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) keypadOf(activity)
                .getChildFragmentManager().findFragmentByTag("SuggestionContactsBottomDialogFragment");
        assertNotNull(sheet);
        RecyclerView list = sheet.getDialog().findViewById(R.id.items_recycler_view);
        // The sheet lists both matches, the one shown and the one counted as "more".
        DialingHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
