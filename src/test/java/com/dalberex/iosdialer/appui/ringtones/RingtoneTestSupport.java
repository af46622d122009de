package com.dalberex.iosdialer.appui.ringtones;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.dalberex.iosdialer.nbbringtone.db.NbbRingtoneRepository2;
import com.dalberex.iosdialer.nbbringtone.db.RecentRingtoneIdRepository;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dralevo.billing.NbbBilling;
import com.dralevo.util.NbbRemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util2.SystemUtils;
import prefs.AppPrefs;
import prefs.RingtonePrefs;
import cdnserver.CdnServer;

/** What the ringtone tests share: the server stand-in, the config that points at it, host providers. */
final class RingtoneTestSupport {

    private RingtoneTestSupport() {
    }

    /** Starts the ringtone server on a free port and points the remote-config value ringtone_108 at it. */
    static CdnServer startServerAndConfigure(Application app, int pInterval) throws Exception {
        // The reset runs before any getInstance below, so the config manager and reader are built
        // for this test's application.
        resetSingletons();
        // Port 0 lets the system pick a free port; getBaseUrl carries the port actually bound, so
        // the config below names it.
        CdnServer server = new CdnServer(Paths.get(CdnServer.DEFAULT_FOLDER), 0).start();
        NbbRemoteConfigManager manager = NbbRemoteConfigManager.getInstance(app, false);
        NbbRemoteConfigReader.getInstance(app);
        Map<String, Object> values = manager.getDefaultsWithMap(app);
        values.put("ringtone_108", "{\"baseUrl\":\"" + server.getBaseUrl() + "\",\"index_filename\":\"ringtones/index.json\","
                + "\"ringtone_dir\":\"ringtones/\",\"max_cate_count\":-1,\"daily_shuffle\":false,\"p_interval\":" + pInterval + "}");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        return server;
    }

    /** The app's singletons outlive one test's application: drop them so each test starts afresh. */
    static void resetSingletons() throws Exception {
        Class<?>[] classes = {NbbRingtoneRepository.class, NbbRingtoneRepository2.class, RecentRingtoneIdRepository.class,
                Class.forName("com.dalberex.iosdialer.nbbringtone.db.NbbRingtoneDatabase"), NbbRemoteConfigReader.class,
                NbbRemoteConfigManager.class, AppPrefs.class, RingtonePrefs.class, NbbBilling.class};
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared, the usual singleton
                // holder; a static final one of that type would make set throw
                // IllegalAccessException even after setAccessible.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The app's start: the dialer role and call permissions held (as the user grants them), then
     * MainActivity from the launcher intent.
     */
    static MainActivity startApp(Application app) {
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class))).addHeldRole(RoleManager.ROLE_DIALER);
        ((ShadowTelecomManager) Shadow.extract(app.getSystemService(TelecomManager.class)))
                .setDefaultDialerPackage(app.getPackageName());
        // Granted before the activity is built, so its start finds them held.
        Shadows.shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        // The user's theme choice "follow the system" (the settings sheet's choice, the mode App
        // starts with): the start then changes no night mode, so AppCompat recreates no activity,
        // neither this one nor one another test left open.
        AppPrefs.getInstance(app).setAppThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Recorded so closeActivities tears it down after the test.
        started.add(controller);
        // Runs what the activity's start posted to the main looper.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * The call-preference tab's ringtone page. CallPreferenceFragment (the Themes tab, which puts
     * RingtoneCategoriesFragment.newInstance() in its container when btnRingtone is checked) does
     * not compile yet (sydarix.CallThemeFragment is missing), so the page goes where that tab
     * shows: the main screen's navigation host.
     */
    static RingtoneCategoriesFragment openRingtonePage(MainActivity activity) {
        // Null if the main layout has no nav_host_fragment, which fails at the transaction below.
        Fragment navHost = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        RingtoneCategoriesFragment page = RingtoneCategoriesFragment.newInstance();
        // commitNow is synchronous, so page.requireView() works as soon as this returns; the
        // replace targets the nav host's own container id inside its child manager.
        navHost.getChildFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, page)
                .commitNow();
        // Lets the page's posted work start before the test reads its views.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Builds the activity that the given one started last, from the intent it started. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's record, so a second call on the
        // same activity sees another intent or null.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        // Recorded for closeActivities like the activities startApp builds.
        started.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Static, so it outlives a test; closeActivities empties it after tearing every entry down.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Closes the activities a test started, last first, as the user leaving them would: their
     * players are released and their pollers stop, so nothing of one test posts into the next.
     */
    static void closeActivities() {
        // Last first: later activities were opened on top of earlier ones, so they end before the
        // activities beneath them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        // Runs what the destroyed activities posted while closing.
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out on a tall screen so every row is bound. */
    static RecyclerView layOut(RecyclerView list) {
        // Rows below 5000 px would not be children, so getChildAt indexes only rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The row of the list whose title reads the given text. */
    static View rowTitled(RecyclerView list, String title) {
        // Laid out again because the adapter's rows may have changed since the last layout; only
        // laid-out rows are children.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtSongTitle);
            // Exact, case-sensitive match; contentEquals also compares styled text.
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row titled " + title);
    }

    /** The user's WRITE_SETTINGS grant (Settings.System.canWrite), an app-op of the host. */
    static void allowWriteSettings(Application app, boolean allowed) {
        // Denied maps to MODE_ERRORED, so canWrite reads false.
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /**
     * The contacts provider of the contact tests (com.dalberex.iosdialer.contactlog), which the
     * app's contact list reads, keeping of an update the column the ringtone code sets
     * (CUSTOM_RINGTONE).
     */
    static TestContactsProvider registerContacts() throws Exception {
        // The same reset rule as resetSingletons, so the contact classes bind to the provider
        // registered below.
        for (Class<?> type : new Class<?>[]{ContactManager.class, CspDataSource.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return Robolectric.buildContentProvider(ContactsWithRingtones.class).create(ContactsContract.AUTHORITY).get();
    }

    public static class ContactsWithRingtones extends TestContactsProvider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            ContentValues known = new ContentValues();
            // Every other column of the update is dropped; a missing CUSTOM_RINGTONE key writes
            // null into that column.
            known.put(ContactsContract.Contacts.CUSTOM_RINGTONE, values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return super.update(uri, known, selection, selectionArgs);
        }
    }

    /** Runs the main looper until the condition holds (the app's loads run on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15 s wall-clock deadline; the sleep below lets the app's worker threads progress
        // between looper runs.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves with the wait, so the app's delayed posts run too.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The host's media store as far as the app uses it: audio rows with their files. */
    static MediaProvider registerMediaProvider(File folder) {
        // setFolder must run before any insert, since insert builds file paths under the folder.
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).setFolder(folder);
    }

    /** A contacts provider holding the given contact ids, with their CUSTOM_RINGTONE column. */
    static ContactsProvider registerContactsProvider(long... contactIds) {
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (long id : contactIds) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Contacts._ID, id);
            row.put(ContactsContract.Contacts.DISPLAY_NAME, "Contact " + id);
            // custom_ringtone starts null for every contact.
            provider.db.insert("contacts", null, row);
        }
        return provider;
    }

    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database (create(null)); its rows go with the provider.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        private File folder;

        MediaProvider setFolder(File folder) {
            this.folder = folder;
            folder.mkdirs();
            return this;
        }

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, relative_path TEXT,"
                    + " title TEXT, mime_type TEXT, _data TEXT, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                    + " is_notification INTEGER, is_podcast INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An item URI ignores the caller's selection and matches only its own id.
            if (isItem(uri)) {
                return db.query("audio", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            }
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // For a collection URI this returns the first row's type, null when the table is
            // empty.
            try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("audio", null, values);
            ContentValues data = new ContentValues();
            // The row's id is needed for the file name, so the path is set after the insert: id 7
            // with "tone.mp3" gives folder/7_tone.mp3. The file itself is made only when openFile
            // opens it for writing.
            data.put("_data", new File(folder, id + "_" + values.getAsString("_display_name")).getAbsolutePath());
            db.update("audio", data, "_id=?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only an item URI deletes anything; selection is ignored, and a collection URI's last
            // segment matches no _id, so it returns 0.
            return db.delete("audio", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Like delete: only the id in the URI counts, and a collection URI updates no row.
            return db.update("audio", values, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
                // parseMode turns "r", "w", "rw" and the like into open flags; a write mode
                // creates the file.
                return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        /** The file behind the item at uri. */
        File fileOf(Uri uri) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                // Null when no row matches the URI.
                return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            }
        }

        private static boolean isItem(Uri uri) {
            try {
                // ".../media/5" parses; ".../media" throws NumberFormatException and counts as the
                // collection.
                ContentUris.parseId(uri);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    public static class ContactsProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
                    + " sort_key TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI and sortOrder are ignored; only the selection filters.
            return db.query("contacts", projection, selection, args, null, null, null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues known = new ContentValues();
            if (values.containsKey(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
                known.put(ContactsContract.Contacts.CUSTOM_RINGTONE, values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            }
            // When values lack CUSTOM_RINGTONE, known stays empty and SQLiteDatabase.update throws
            // IllegalArgumentException for empty values.
            return db.update("contacts", known, "_id=?", new String[]{uri.getLastPathSegment()});
        }

        String customRingtoneOf(long contactId) {
            try (Cursor cursor = db.query("contacts", new String[]{"custom_ringtone"}, "_id=?",
                    new String[]{String.valueOf(contactId)}, null, null, null)) {
                // Null both when the contact is absent and when no ringtone is set.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
