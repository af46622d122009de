package callerinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers for the theme previews, taken from the phone's contacts that have a photo. A key (the
 * hash of a theme id) always picks the same one, so a theme keeps its caller. Without contacts
 * permission or such contacts there is none and the previews keep their sample caller.
 */
public class CallerInfoRepository {

    private static final int MAX_CALLERS = 50;
    private static CallerInfoRepository instance;
    private final Context context;
    private List<CallerInfo> callers;

    private CallerInfoRepository(Context context) {
        // Holds the application context, since the singleton outlives any activity.
        this.context = context;
    }

    public static synchronized CallerInfoRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CallerInfoRepository(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized CallerInfo getCallerInfo(int key) {
        // An empty list is loaded again on every call, so a permission granted later takes effect.
        // A non-empty list is kept for good.
        if (callers == null || callers.isEmpty()) {
            callers = loadCallers();
        }
        if (callers.isEmpty()) {
            return null;
        }
        // floorMod also maps negative keys. Key -7 with 5 callers gives index 3.
        return callers.get(Math.floorMod(key, callers.size()));
    }

    private List<CallerInfo> loadCallers() {
        List<CallerInfo> list = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                ContactsContract.Contacts.PHOTO_URI + " IS NOT NULL", null,
                ContactsContract.Contacts._ID + " ASC")) {
            // At most 50 callers are kept.
            while (cursor != null && cursor.moveToNext() && list.size() < MAX_CALLERS) {
                String name = cursor.getString(0);
                String photo = cursor.getString(1);
                // Rows with no name are skipped.
                if (name != null && photo != null) {
                    list.add(new CallerInfo(name, photo));
                }
            }
        } catch (RuntimeException e) {
            // No contacts provider on this device: no callers.
        }
        return list;
    }
}
