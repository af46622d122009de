/*
 * Sends tel: intents through package-manager resolution to MainActivity and checks the number at
 * each step. First it reads the number shown in the DialPadActivity that MainActivity started,
 * then the number of the call placed through TelecomManager. Robolectric only records the pad's
 * intent, so dialFromThePadMainOpened builds the pad from that intent itself and presses its call
 * button. placedNumber reads the single outgoing call held by Robolectric's TelecomManager shadow.
 * Both numbers pass through digits before they are compared, so formatting spaces or dashes do not
 * affect the result.
 */
package com.dalberex.iosdialer.appui.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.EditText;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dialpad.DialingHost;

/**
 * A DIAL/CALL/VIEW tel: intent from another app reaches MainActivity (its manifest filters),
 * whose handleDialIntent opens DialPadActivity with the number; the pad dials it. The theme
 * tab's dial button opens the pad too.
 */
@RunWith(RobolectricTestRunner.class)
public class DialPadActivityTest {

    @After
    public void closeScreens() {
        DialingHost.closeAll();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = DialingHost.prepare();
        // One SIM is registered before each test, so pressing call is expected to produce a single
        // outgoing call that placedNumber can read.
        DialingHost.registerSims(app, "SIM A");
    }

    /** The intent the system resolves for another app's tel: link. */
    private Intent telIntent(String action, String uri) {
        // Setting the package limits resolution to this app's own manifest filters.
        Intent intent = new Intent(action, Uri.parse(uri)).setPackage(app.getPackageName());
        // Resolves the intent as the system would and fixes the chosen component on it, so the
        // started activity is the one the filters select.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String digits(String s) {
        // Keeps only digits and plus signs; for example "+1 555-0123" becomes "+15550123".
        return s.replaceAll("[^0-9+]", "");
    }

    /** Builds the DialPadActivity MainActivity started and presses its call button. */
    private String dialFromThePadMainOpened(MainActivity main) {
        // Takes the most recent recorded start from the queue, so each call to this helper reads a
        // different intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), started.getComponent().getClassName());
        DialPadActivity pad = DialingHost.track(Robolectric.buildActivity(DialPadActivity.class, started)).setup().get();
        // Runs work the pad posted during setup, so the number field is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read before pressing call, so the returned text is what the pad showed when it opened.
        String shown = ((EditText) pad.findViewById(R.id.dial_pad_edit_text)).getText().toString();
        pad.findViewById(R.id.dial_pad_button_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private String placedNumber() {
        // getOnlyOutgoingCall fails unless exactly one call was placed, which also checks that the
        // pad dialled once.
        return digits(shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall()
                .address.getSchemeSpecificPart());
    }

    @Test
    public void aTelLinkStartingTheAppOpensTheDialPadWithItsNumber() {
        // Percent-decoded: "%20" is a space, a plain "+" stays a plus.
        MainActivity main = DialingHost.startMain(telIntent(Intent.ACTION_DIAL, "tel:+1555%200123"));

        // The URI decodes to "+1555 0123", which digits turns into "+15550123" for both the pad
        // text and the placed call.
        assertEquals("+15550123", digits(dialFromThePadMainOpened(main)));
        assertEquals("+15550123", placedNumber());
    }

    /** Without the phone-state permission the pad skips the SIM chooser; the number shows and the keys type. */
    @Test
    public void withoutPhoneStatePermissionThePadStillShowsTheNumberAndTypes() {
        // Denied before MainActivity starts, so the pad sees the permission as missing from its
        // first setup on.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = DialingHost.startMain(telIntent(Intent.ACTION_DIAL, "tel:5550123"));
        Intent started = shadowOf(main).getNextStartedActivity();
        DialPadActivity pad = DialingHost.track(Robolectric.buildActivity(DialPadActivity.class, started)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText number = pad.findViewById(R.id.dial_pad_edit_text);
        assertEquals("5550123", digits(number.getText().toString()));

        // One key press should add exactly one digit to the seven already shown.
        pad.findViewById(R.id.key_9).performClick();

        // Checks only the length (7 + 1 = 8), so the test does not depend on where the cursor puts
        // the new digit.
        assertEquals(8, digits(number.getText().toString()).length());
    }

    @Test
    public void aCallIntentReachingTheRunningAppOpensTheDialPad() {
        // Launches the app as the launcher would, with no tel: data, so the activity is already
        // running when the call intent arrives.
        ActivityController<MainActivity> controller = DialingHost.track(Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))).setup();
        // Advances the main looper by 350 ms so delayed startup work runs before the check below.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Nothing is started yet, so any pad found later must come from the new intent.
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());

        // Delivered through onNewIntent to the running activity; "%2B" decodes to "+", giving
        // "+15550199".
        controller.newIntent(telIntent(Intent.ACTION_CALL, "tel:%2B15550199"));

        assertEquals("+15550199", digits(dialFromThePadMainOpened(controller.get())));
        assertEquals("+15550199", placedNumber());
    }

    @Test
    public void theThemeTabsDialButtonOpensTheDialPad() {
        MainActivity main = DialingHost.startMain();

        DialingHost.openTab(main, R.id.call_pref_fragment).requireView().findViewById(R.id.mainDialpadButton).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), started.getComponent().getClassName());
        // The theme tab passes an empty string, not a missing extra, as the number.
        assertEquals("", started.getStringExtra("number"));
    }
}
