package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CspDatabaseTest {

    @Test
    public void savedThemeOfAContactIsReadBack() throws Exception {
        ContactSpecificPrefDao dao = CspDatabase.getInstance(RuntimeEnvironment.getApplication()).getPrefDao();

        // Room refuses blocking queries on the main thread, so run them on another thread.
        List<ContactSpecificPref> prefs = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insert(new ContactSpecificPref(42L, "theme_ocean"));
            return dao.getByContactId(42L);
        }).get();

        assertEquals(1, prefs.size());
        assertEquals(42L, prefs.get(0).contactId);
        assertEquals("theme_ocean", prefs.get(0).themeId);
    }
}
