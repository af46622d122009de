package com.dalberex.iosdialer.appui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        TestContactsProvider provider = TestContactsProvider.register();
        provider.addContact(1, "Alice", true, Arrays.asList("555 1000"), Collections.emptyList());
        provider.addContact(2, "Bob", false, Arrays.asList("555 2000"), Collections.emptyList());
        provider.addContact(3, "Carol", false, Arrays.asList("555 3000"), Collections.emptyList());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        // As the main screen does: contacts load once the host resumes.
        controller.get().getLifecycle().addObserver(ContactManager.getInstance(controller.get()).lifecycleObserver);
        activity = controller.setup().get();
    }

    /** Hosts the fragment and waits for the contacts to load into its list. */
    public static RecyclerView host(FragmentActivity activity, Fragment fragment, int listId, int rows) throws InterruptedException {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(listId);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != rows; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        View root = fragment.requireView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheContactsUnderTheirLettersAndOpensTheSheet() throws Exception {
        ContactsFragment fragment = new ContactsFragment();
        RecyclerView list = host(activity, fragment, R.id.items_recycler_view, 3);

        View first = list.getChildAt(0);
        assertEquals("Alice", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("A", ((TextView) first.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals("Carol", ((TextView) list.getChildAt(2).findViewById(R.id.txtTitle)).getText().toString());

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("ContactBottomDialogFragment"));
    }

    @Test
    public void searchNarrowsTheListAndAddOpensTheContactsInsertScreen() throws Exception {
        ContactsFragment fragment = new ContactsFragment();
        RecyclerView list = host(activity, fragment, R.id.items_recycler_view, 3);

        ((TextView) fragment.requireView().findViewById(R.id.items_search_bar)).setText("bo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        fragment.requireView().findViewById(R.id.addContactButton).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
    }
}
