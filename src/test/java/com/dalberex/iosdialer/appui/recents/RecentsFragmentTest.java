/*
 * Robolectric tests of the Recents tab, reached by starting MainActivity through DialingHost, over
 * a call log served by a registered CallLogTestProvider. Each test seeds two calls, waits in
 * showRecents until the progress view is hidden, and lays out the list so that its rows exist. It
 * then drives the row tap, the long-press popup, the info sheet and the rating card, and checks
 * the intents, outgoing calls and provider changes that result. tearDown closes the activities
 * before shutting the provider down.
 */
package com.dalberex.iosdialer.appui.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.CallLogTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialogs.RecentBottomDialogFragment;
import app.dialpad.DialingHost;

/**
 * The Recents tab (the main screen's start tab), with the "do you like the app" card, over the
 * registered call log. RecentManager's id column is a hidden (blank) string: every row reads id 0,
 * so the rows collapse into one entry (the last row read), and CallLogHelper's blank delete
 * selection deletes the whole log.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsFragmentTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; the L keeps the arithmetic in
     * long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private CallLogTestProvider provider;
    private MainActivity activity;
    private RecentsFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Prepares the dialing host and returns the application that the tests use for system
        // services.
        app = DialingHost.prepare();
        provider = CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        // One missed call from a minute ago and one incoming call from two days ago, so the Missed
        // filter below has a row to tell apart.
        provider.addCall("5551001", CallLog.Calls.MISSED_TYPE, now - 60_000, 0, "", true);
        provider.addCall("5552002", CallLog.Calls.INCOMING_TYPE, now - 2 * DAY, 12, "", false);
    }

    @After
    public void tearDown() {
        // Closes the activities before the provider shuts down, so no screen is still reading the
        // log when it goes.
        DialingHost.closeAll();
        provider.shutdown();
    }

    /** Starts the app (Recents is its start tab) and waits for the call log to load. */
    private RecyclerView showRecents() throws InterruptedException {
        activity = DialingHost.startMain();
        fragment = (RecentsFragment) DialingHost.currentTab(activity);
        View progress = fragment.requireView().findViewById(R.id.progressLoadData);
        DialingHost.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        RecyclerView list = fragment.requireView().findViewById(R.id.items_recycler_view);
        // Measures and lays out the list at 1080 by 1920, exactly, because a RecyclerView makes no
        // view holders until it is laid out and findViewHolderForAdapterPosition would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void idle() {
        // Runs every task due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the popup menu on screen that carries the title. */
    private static void chooseFromPopup(String title) {
        // The popup menu is the latest PopupWindow recorded for the application, and it must be
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = findList(popup.getContentView());
        // Compares each item's String.valueOf with the title and clicks the first match, then
        // idles; if no item matches, an AssertionError names the title.
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * A depth-first search of the view tree that returns the first ListView found, or null if
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void chooseOnlySim() {
        // The SIM chooser is found by its tag in the fragment's child manager; it must exist, and
        // its first account is clicked.
        DialogFragment chooser = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("ChooseSimDialogFragment");
        assertNotNull(chooser);
        ListView accounts = ((AlertDialog) chooser.getDialog()).getListView();
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        idle();
    }

    @Test
    public void listsTheCallLogAndFiltersMissedCalls() throws Exception {
        RecyclerView list = showRecents();
        View empty = fragment.requireView().findViewById(R.id.items_empty_text);

        // Two rows are registered; both read id 0, so one entry (the older incoming call) is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The Missed filter leaves no entry because the one listed entry is the incoming call, and
        // the empty text appears.
        fragment.requireView().findViewById(R.id.btnMissed).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        fragment.requireView().findViewById(R.id.btnAll).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEntryCallsItBackThroughTheChosenSim() throws Exception {
        // Registers one SIM and keeps its handle, so the placed call's account can be compared
        // below.
        List<PhoneAccountHandle> sims = DialingHost.registerSims(app, "SIM 1");
        RecyclerView list = showRecents();

        // A tap on the row asks for a SIM first; only after the chooser's pick does a call go to
        // TelecomManager.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        chooseOnlySim();

        ShadowTelecomManager.OutgoingCallRecord call =
                shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall();
        // The call goes to the listed entry's number, that of the incoming call.
        assertEquals("tel:5552002", call.address.toString());
        assertEquals(sims.get(0), call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void longPressMenuCallsTextsAddsAndDeletes() throws Exception {
        DialingHost.registerSims(app, "SIM 1");
        RecyclerView list = showRecents();
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        // A finger held on the row: the menu opens, and lifting it places no call.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the clock by the long-press timeout plus the tap timeout, so the long-press
        // runnable fires while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // The lift after the long press places no call, so no SIM chooser is added.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("ChooseSimDialogFragment"));
        chooseFromPopup("Call");
        chooseOnlySim();
        assertEquals("tel:5552002", shadowOf(app.getSystemService(TelecomManager.class))
                .getOnlyOutgoingCall().address.toString());

        // The remaining menu items are reached with performLongClick, which opens the same popup
        // without touch events.
        row.performLongClick();
        chooseFromPopup("Send Message");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5552002"), sms.getData());

        // The entry has no cached name, so "Add to Contacts" is offered.
        row.performLongClick();
        chooseFromPopup("Add to Contacts");
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("5552002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        row.performLongClick();
        chooseFromPopup("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The delete selection is a hidden (blank) string: the provider gets an empty selection,
        // which a call log reads as every row.
        assertEquals(List.of(""), provider.deleteSelections);
        // The provider holds no rows after the delete.
        assertEquals(0, provider.count());
        // The list reloads asynchronously after the delete, so the test polls until it is empty.
        DialingHost.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void infoIconOpensTheDetailsSheetWithTheNumbersHistory() throws Exception {
        RecyclerView list = showRecents();

        // The info icon inside the row opens the details sheet rather than calling the number.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgRecentInfo).performClick();
        idle();

        RecentBottomDialogFragment sheet = (RecentBottomDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("RecentBottomDialogFragment");
        assertNotNull(sheet);
        Dialog dialog = sheet.getDialog();
        // No cached name: the sheet shows the number formatted for the network country.
        assertEquals("555-2002", ((TextView) dialog.findViewById(R.id.recent_text_name)).getText().toString());
        // Not a contact: the sheet offers to add it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cardAddContact).getVisibility());
        RecyclerView history = dialog.findViewById(R.id.recentHistoryContainer).findViewById(R.id.items_recycler_view);
        // The history list of the sheet holds one row.
        assertEquals(1, history.getAdapter().getItemCount());

        dialog.findViewById(R.id.btn_sent_sms).performClick();
        assertEquals(Uri.parse("smsto:5552002"), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** The user installed the app two days ago: the card is due. */
    private void installedTwoDaysAgo() {
        // Stores an install date two days back under installed_date in nbb_rating_prefs; commit
        // writes it synchronously, before the fragment reads it at start.
        app.getSharedPreferences("nbb_rating_prefs", Context.MODE_PRIVATE).edit()
                .putLong("installed_date", System.currentTimeMillis() - 2 * DAY).commit();
    }

    @Test
    public void ratingCardYesThenRateOpensTheStorePage() throws Exception {
        installedTwoDaysAgo();
        showRecents();
        View card = fragment.requireView().findViewById(R.id.frameRating);
        assertEquals(View.VISIBLE, card.getVisibility());

        // Answering "very much" reveals the OK button, which opens the store page and hides the
        // card.
        fragment.requireView().findViewById(R.id.btnVeryMuch).performClick();
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.btnOk).getVisibility());
        fragment.requireView().findViewById(R.id.btnOk).performClick();

        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void ratingCardNoOpensTheFeedbackMail() throws Exception {
        installedTwoDaysAgo();
        showRecents();

        // Answering "no" hides the card and opens a feedback dialog; its submit button starts a
        // mailto intent.
        fragment.requireView().findViewById(R.id.btnNo).performClick();
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.frameRating).getVisibility());
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edtFeedbackText)).setText("Too many ads");
        feedback.findViewById(R.id.btnSubmit).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // The mail text only has to begin with the typed feedback, so text appended after it does
        // not fail the check.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too many ads"));
    }
}
