package com.dalberex.iosdialer.appui.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contacts.ContactsFragmentTest;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @Test
    public void listsOnlyStarredContactsAndOpensTheSheet() throws Exception {
        TestContactsProvider provider = TestContactsProvider.register();
        provider.addContact(1, "Alice", true, Arrays.asList("555 1000"), Collections.emptyList());
        provider.addContact(2, "Bob", false, Arrays.asList("555 2000"), Collections.emptyList());
        provider.addContact(3, "Dora", true, Arrays.asList("555 3000"), Collections.emptyList());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.get().getLifecycle().addObserver(ContactManager.getInstance(controller.get()).lifecycleObserver);
        FragmentActivity activity = controller.setup().get();

        FavouritesFragment fragment = new FavouritesFragment();
        RecyclerView list = ContactsFragmentTest.host(activity, fragment, R.id.items_recycler_view, 2);

        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Dora", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.items_empty_text).getVisibility());

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("ContactBottomDialogFragment"));
    }
}
