package com.dalberex.iosdialer.appui.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.dialpad.DialPadActivity;
import com.dalberex.iosdialer.contactlog.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

import app.dialpad.DialingHost;
import app.dialpad.DialpadFragment;
import app.dialpad.KeypadFragment;
import prefs.AppPrefs;

/** B2, B3 and B4's inline match: the keypad tab (KeypadContainerFragment) in a BaseActivity host. */
@RunWith(RobolectricTestRunner.class)
public class KeypadContainerFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DialingHost.prepare();
    }

    /** The keypad tab as MainActivity hosts it, here in DialPadActivity's frame. */
    private DialPadActivity hostKeypadTab() {
        ActivityController<DialPadActivity> controller = Robolectric.buildActivity(DialPadActivity.class,
                new Intent(app, DialPadActivity.class).putExtra("unlock_screen", false));
        controller.create();
        controller.get().getLifecycle().addObserver(ContactManager.getInstance(controller.get()).lifecycleObserver);
        controller.start().resume().visible();
        DialPadActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, new KeypadContainerFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment keypadOf(DialPadActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        return container.getChildFragmentManager().findFragmentById(R.id.layout);
    }

    private static void press(DialPadActivity activity, int... keyIds) {
        for (int id : keyIds) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9+]", "");
    }

    @Test
    public void iosKeypadDialsTypedDigitsThroughTheChosenSim() {
        AppPrefs.getInstance(app).setKeypadStyle(false);
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A", "SIM B");
        DialPadActivity activity = hostKeypadTab();
        assertTrue(keypadOf(activity) instanceof KeypadFragment);

        press(activity, R.id.key_2, R.id.key_0, R.id.key_2);
        assertEquals("202", digits(((EditText) activity.findViewById(R.id.keypad_edit_text)).getText().toString()));
        press(activity, R.id.btnCall);

        Fragment keypad = keypadOf(activity);
        androidx.fragment.app.DialogFragment chooser = (androidx.fragment.app.DialogFragment)
                keypad.getChildFragmentManager().findFragmentByTag("ChooseSimDialogFragment");
        assertNotNull(chooser);
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) chooser.getDialog()).getListView();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowTelecomManager.OutgoingCallRecord call =
                shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall();
        assertEquals(PhoneAccount.SCHEME_TEL, call.address.getScheme());
        assertEquals("202", digits(call.address.getSchemeSpecificPart()));
        assertEquals(sims.get(1), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void switchButtonTogglesTheKeypadStyleAndRemembersIt() {
        AppPrefs.getInstance(app).setKeypadStyle(true);
        DialPadActivity activity = hostKeypadTab();
        assertTrue(keypadOf(activity) instanceof DialpadFragment);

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
        DialingHost.registerContacts(
                new Object[]{1L, "Kate", "555 0001"},
                new Object[]{2L, "Liam", "777 0002"},
                new Object[]{3L, "Bob", "234 0003"});
        DialPadActivity activity = hostKeypadTab();
        TextView name = activity.findViewById(R.id.txtContactName);
        TextView more = activity.findViewById(R.id.txtSuggestionCounts);

        press(activity, R.id.key_5);
        DialingHost.idleUntil(() -> name.getVisibility() == View.VISIBLE && more.getText().length() > 0);

        // "5" is J/K/L on the T9 keys: Kate and Liam by initial (Bob's number has no 5 either).
        assertEquals("Kate", name.getText().toString());
        assertEquals(app.getString(R.string.suggestion_more, 1), more.getText().toString());

        // "1 more" opens the suggestion sheet with every match.
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) keypadOf(activity)
                .getChildFragmentManager().findFragmentByTag("SuggestionContactsBottomDialogFragment");
        assertNotNull(sheet);
        androidx.recyclerview.widget.RecyclerView list = sheet.getDialog().findViewById(R.id.items_recycler_view);
        DialingHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
