package app.dialpad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.RecentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the dialing tests set up around the app: permissions, the network country, Telecom phone
 * accounts, and the host's contacts and call log providers with the tests' rows.
 */
public final class DialingHost {

    private DialingHost() {
    }

    /** Grants the dialing permissions, sets a network country and drops the managers' singletons. */
    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        for (Class<?> c : new Class<?>[]{ContactManager.class, RecentManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return app;
    }

    /** Registers enabled call-capable accounts labelled as given; returns their handles. */
    public static List<PhoneAccountHandle> registerSims(Context context, String... labels) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        List<PhoneAccountHandle> handles = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            PhoneAccountHandle handle = new PhoneAccountHandle(
                    new ComponentName("com.android.phone", "TelephonyConnectionService"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, labels[i])
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                    .setIsEnabled(true)
                    .build());
            handles.add(handle);
        }
        return handles;
    }

    /** Contacts provider answering the Contacts and Phone tables from {id, name, number} rows. */
    public static void registerContacts(Object[]... rows) {
        ContactsRows provider = Robolectric.buildContentProvider(ContactsRows.class).create(ContactsContract.AUTHORITY).get();
        for (Object[] row : rows) {
            Map<String, Object> m = new HashMap<>();
            m.put(ContactsContract.Contacts._ID, row[0]);
            m.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, row[0]);
            m.put(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, row[1]);
            m.put(ContactsContract.CommonDataKinds.Phone.NUMBER, row[2]);
            m.put(ContactsContract.Contacts.STARRED, "0");
            provider.rows.add(m);
        }
    }

    /** Call log provider answering with {number, type, date} rows, newest first. */
    public static void registerCallLog(Object[]... rows) {
        CallLogRows provider = Robolectric.buildContentProvider(CallLogRows.class).create(CallLog.AUTHORITY).get();
        for (Object[] row : rows) {
            Map<String, Object> m = new HashMap<>();
            m.put(CallLog.Calls.NUMBER, row[0]);
            m.put(CallLog.Calls.TYPE, row[1]);
            m.put(CallLog.Calls.DATE, row[2]);
            m.put(CallLog.Calls.DURATION, 30L);
            provider.rows.add(m);
        }
    }

    /** Runs the main looper until the condition holds (the managers load on worker threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers each query with the requested columns of its rows (absent columns are null). */
    public abstract static class Rows extends ContentProvider {
        public final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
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

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class ContactsRows extends Rows {
    }

    public static class CallLogRows extends Rows {
    }
}
