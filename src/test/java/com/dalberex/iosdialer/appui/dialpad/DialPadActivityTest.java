package com.dalberex.iosdialer.appui.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.RecentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

import app.dialpad.DialingHost;

/** B1, B5, B6, B7, B9 through DialPadActivity and its Android-style DialpadFragment. */
@RunWith(RobolectricTestRunner.class)
public class DialPadActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DialingHost.prepare();
    }

    private DialPadActivity launch(Intent intent) {
        ActivityController<DialPadActivity> controller = Robolectric.buildActivity(DialPadActivity.class, intent);
        controller.create();
        controller.get().getLifecycle().addObserver(RecentManager.getInstance(controller.get()).lifecycleObserver);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent dialPadIntent() {
        return new Intent(app, DialPadActivity.class).putExtra("unlock_screen", false);
    }

    private static void press(DialPadActivity activity, int... keyIds) {
        for (int id : keyIds) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowTelecomManager telecom() {
        return shadowOf(app.getSystemService(TelecomManager.class));
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9+]", "");
    }

    @Test
    public void typedDigitsAndCallPlaceTheCallThroughTheOnlySim() {
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A");
        DialPadActivity activity = launch(dialPadIntent());

        press(activity, R.id.key_5, R.id.key_5, R.id.key_5, R.id.key_1, R.id.key_2, R.id.key_3,
                R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7);
        assertEquals("5551234567", digits(((EditText) activity.findViewById(R.id.dial_pad_edit_text)).getText().toString()));
        press(activity, R.id.dial_pad_button_call);

        ShadowTelecomManager.OutgoingCallRecord call = telecom().getOnlyOutgoingCall();
        assertEquals(PhoneAccount.SCHEME_TEL, call.address.getScheme());
        assertEquals("5551234567", digits(call.address.getSchemeSpecificPart()));
        assertEquals(sims.get(0), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void withTwoSimsTheCallGoesThroughTheChosenOne() {
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM A", "SIM B");
        DialPadActivity activity = launch(dialPadIntent());

        press(activity, R.id.key_1, R.id.key_2, R.id.key_3);
        press(activity, R.id.dial_pad_button_call);
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());

        Fragment dialpad = activity.getSupportFragmentManager().findFragmentByTag("AndroidKeypadFragment");
        DialogFragment chooser = (DialogFragment) dialpad.getChildFragmentManager().findFragmentByTag("ChooseSimDialogFragment");
        assertNotNull(chooser);
        ListView list = ((AlertDialog) chooser.getDialog()).getListView();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowTelecomManager.OutgoingCallRecord call = telecom().getOnlyOutgoingCall();
        assertEquals("123", digits(call.address.getSchemeSpecificPart()));
        assertEquals(sims.get(1), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void callOnAnEmptyPadFillsTheLastOutgoingNumberThenDialsIt() throws Exception {
        DialingHost.registerSims(app, "SIM A");
        DialingHost.registerCallLog(new Object[]{"5550100", CallLog.Calls.OUTGOING_TYPE, 1000L});
        DialPadActivity activity = launch(dialPadIntent());
        DialingHost.idleUntil(() -> !RecentManager.getInstance(app).getLastOutgoingNumber().isEmpty());

        press(activity, R.id.dial_pad_button_call);
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
        assertEquals("5550100", digits(((EditText) activity.findViewById(R.id.dial_pad_edit_text)).getText().toString()));

        press(activity, R.id.dial_pad_button_call);
        assertEquals("5550100", digits(telecom().getOnlyOutgoingCall().address.getSchemeSpecificPart()));
    }

    @Test
    public void longPressOnOneCallsVoicemail() {
        DialingHost.registerSims(app, "SIM A");
        DialPadActivity activity = launch(dialPadIntent());

        activity.findViewById(R.id.key_1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PhoneAccount.SCHEME_VOICEMAIL, telecom().getOnlyOutgoingCall().address.getScheme());
    }

    @Test
    public void numberFromATelLinkReachesTheDialPad() {
        DialingHost.registerSims(app, "SIM A");
        // What MainActivity.handleDialIntent hands over for "tel:555%200123" (onStringChosen).
        DialPadActivity activity = launch(dialPadIntent().putExtra("number", "555 0123"));

        EditText field = activity.findViewById(R.id.dial_pad_edit_text);
        assertEquals("5550123", digits(field.getText().toString()));
        press(activity, R.id.dial_pad_button_call);
        assertEquals("5550123", digits(telecom().getOnlyOutgoingCall().address.getSchemeSpecificPart()));
    }

    @Test
    public void withoutANetworkCountryTypedDigitsAreShownButNeverDialled() {
        DialingHost.registerSims(app, "SIM A");
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkCountryIso("");
        DialPadActivity activity = launch(dialPadIntent());

        press(activity, R.id.key_5, R.id.key_5);

        // formatNumber gives "" without a country, so the stored number stays empty and the call
        // button takes the redial branch (no call log here) instead of dialling.
        assertEquals("55", ((EditText) activity.findViewById(R.id.dial_pad_edit_text)).getText().toString());
        press(activity, R.id.dial_pad_button_call);
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
    }
}
