/*
 * Keeps an in-memory copy of the newest call log entries and exposes it as LiveData, filtered by a
 * search query. A lifecycle observer registers a content observer on the first resume that has
 * call log permissions. Each change then goes through requestReload, which posts reloadTask on the
 * handler's thread. reloadTask starts a loader thread unless one is already running. The loader
 * queries the provider, replaces the records map and posts the list to recordsLiveData. The
 * mediator recomputes filteredRecords whenever the list or the query changes.
 */
package com.dalberex.iosdialer.contactlog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.CallLog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.permission.PermissionUtils;

public class RecentManager {
    /**
     * Created lazily by getInstance without locking. The first caller's context is the one kept,
     * and later contexts are ignored.
     */
    private static RecentManager instance;

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };
    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;

    private final Context context;
    /**
     * Maps call id to record, newest first. It is null until the first load finishes and is
     * replaced whole on each load.
     */
    private LinkedHashMap<Long, CallRecord> records;
    private boolean registered = false;

    private final MutableLiveData<List<CallRecord>> recordsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> searchQueryLiveData = new MutableLiveData<>();

    /**
     * Recomputed from the current values of both sources whenever either one changes.
     */
    private final MediatorLiveData<List<CallRecord>> filteredRecords = new MediatorLiveData<>();
    public RecentManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        filteredRecords.addSource(searchQueryLiveData, new Observer<String>() {
            @Override
            public void onChanged(String query) {
                List<CallRecord> filtered = filterRecords();
                filteredRecords.setValue(filtered);
            }
        });
        filteredRecords.addSource(recordsLiveData, new Observer<List<CallRecord>>() {
            @Override
            public void onChanged(List<CallRecord> callRecords) {
                // A null list is ignored here, which leaves the last filtered value in place.
                if(callRecords == null)
                    return;
                List<CallRecord> filtered = filterRecords();
                filteredRecords.setValue(filtered);
            }
        });
    }

    private List<CallRecord> filterRecords() {
        List<CallRecord> records = recordsLiveData.getValue();
        if (records == null || records.size() == 0)
            return new LinkedList<>();
        String query = searchQueryLiveData.getValue();
        // An empty query returns the loaded list itself, not a copy.
        if (query == null || query.equals(""))
            return records;
        query = query.toLowerCase();
        List<CallRecord> filtered = new LinkedList<>();
        for (CallRecord r : records) {
            String name = r.getName().toLowerCase();
            String number = r.getNumber();
            // Names are compared lower-cased, and numbers are compared as stored, already
            // lower-cased by queryCallLog. For example, the query ANN matches the name Joanna.
            if (name.contains(query))
                filtered.add(r);
            else if (number.contains(query))
                filtered.add(r);
            else
                NbbLog.i("Go to next item");
        }
        return filtered;
    }

    public static RecentManager getInstance(Context c) {
        if (instance == null)
            instance = new RecentManager(c);
        return instance;
    }

    private void loadRecords() {
        // Runs on the loader thread only, so the lowered priority does not affect the main thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        records = queryCallLog();
        // Uses postValue because this runs off the main thread. The posted list is a copy of the
        // map's values.
        recordsLiveData.postValue(new LinkedList<>(records.values()));
        NbbLog.i("data loaded");
        // Cleared only after the post, so reloadTask keeps waiting until this load is done.
        loading = false;
    }
    private void startLoadingThread() {
        Runnable loadRecordsRunnable = () -> loadRecords();
        Thread t = new Thread(loadRecordsRunnable);
        t.start();
        loading = true;
    }

    public void requestReload() {
        // Removing first keeps at most one reloadTask queued, so a burst of change notifications
        // collapses into one run.
        handler.removeCallbacks(reloadTask);
        handler.post(reloadTask);
    }

    class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback delegates to the two-argument one, so both paths end in
            // requestReload.
            this.onChange(selfChange, null);
            NbbLog.i("", "~~~~~~" + selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            NbbLog.i("", "");
            requestReload();
        }
    }

    /**
     * With a null handler, onChange runs on a binder thread. requestReload then moves the work
     * onto the handler's thread.
     */
    private final CallLogObserver observer = new CallLogObserver(null);
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the manager must be
     * created on a thread that has one, normally the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // While a load is running, the task retries every 100 ms, so a change that arrives
            // during a load still gets one more load afterwards.
            if(!loading)
                startLoadingThread();
            else
                handler.postDelayed(reloadTask, 100);
        }
    };
    /**
     * Declared volatile because the loader thread writes it and the handler thread reads it.
     */
    private volatile boolean loading = false;

    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            NbbLog.i("lifecycle ON_RESUME run");
            // Without permission nothing is registered, and the check runs again on the next
            // resume.
            if(!hasPermission()) {
                NbbLog.i("PermissionCheck", "lifecycle ON_RESUME run (No Permission)");
                return;
            }
            // The registered flag makes registration and the first load happen once per manager.
            // notifyForDescendants is true, so changes under child URIs also trigger reloads.
            if(registered) return;
            context.getContentResolver().registerContentObserver(CALL_LOG_URI, true, observer);
            requestReload();
            registered = true;
            NbbLog.i("PermissionCheck", "callForDataUpdating");
        }
    };

//  Loop through the CallLog Contacts by using the CallLog.Calls DataProvider
    public LinkedHashMap<Long, CallRecord> queryCallLog() {
        LinkedHashMap<Long, CallRecord> callRecordsBundle = new LinkedHashMap<>();
        Cursor cursor = null;
        int callCounter = 0;
        String[] strFields = {
                "",
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.GEOCODED_LOCATION,
                CallLog.Calls.CACHED_PHOTO_URI
        };
        // Sorts newest first, which getLastOutgoingNumber relies on.
        String sortOrder = String.format("%s DESC", CallLog.Calls.DATE);


        ContentResolver contentResolver = context.getContentResolver();
        cursor = contentResolver.query(CALL_LOG_URI, strFields, "", null,sortOrder);
        if(cursor == null)
            return callRecordsBundle;
        while(cursor.moveToNext()) {
            // The pre-increment means the 501st row breaks the loop, so at most 500 records are
            // kept.
            if (++callCounter > 500) {
                break;
            }

            int cachedNamePos = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int numberPos = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int idPos = cursor.getColumnIndex("");
            int datePos = cursor.getColumnIndex(CallLog.Calls.DATE);
            int durationPos = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int typePos = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int photoUriPos = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int geocodedLocationPos = cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION);


            long id = cursor.getLong(idPos);
            String name = cursor.getString(cachedNamePos);
            String number = cursor.getString(numberPos);
            long date = cursor.getLong(datePos);
            long duration = cursor.getLong(durationPos);
            int type = cursor.getInt(typePos);

            String geocodedLocation = "";
            String photoUri = "";

            if(name == null)
                name = "";
            if(number == null)
                number = "";
            number = number.replaceAll("", "").toLowerCase();

            CallRecord c = new CallRecord(number, id, new Date(date), duration, name,
                                            type, geocodedLocation,
                                                photoUri);

            // A repeated id would replace the earlier record but keep its position in the map.
            callRecordsBundle.put(id, c);

        }
        cursor.close();
        return callRecordsBundle;
    }
    public String getLastOutgoingNumber() {
        List<CallRecord> recordsList = recordsLiveData.getValue();
        String number = "";
        if(recordsList == null || recordsList.size() == 0)
            return number;
        for (CallRecord cr : recordsList) {
            // The list is newest first, so the first outgoing entry is the latest outgoing call.
            // The result is an empty string when there is none or nothing is loaded.
            if (cr.getType() != CallLog.Calls.OUTGOING_TYPE) {
                continue;
            }
            number = cr.getNumber();
            Date date = cr.getDate();
            long duration = cr.getDuration();
            return number;
        }
        return number;
    }
    public CallRecord getRecord(long id) {
        // Returns the shared UNKNOWN record both before the first load and for an id that is not
        // present.
        if(records == null)
            return CallRecord.UNKNOWN;
        if(records.containsKey(id))
            return records.get(id);
        else{
            NbbLog.i("recentsBundle is null");
            return CallRecord.UNKNOWN;
        }
    }
    public List<CallRecord> searchRecords(String query) {
        query = query.replaceAll("", "").toLowerCase();
        List<CallRecord> filtered = new LinkedList<>();
        List<CallRecord> records = recordsLiveData.getValue();
        if(records == null || records.size() == 0)
            return filtered;
        // Matches on number only, unlike filterRecords, which also checks names. A null query
        // throws.
        for(CallRecord record : records) {
            String number = record.getNumber();
            if(number.contains(query))
                filtered.add(record);
        }
        return filtered;
    }

    public static int getCallTypeIcon(int type) {
        // Any other type, including the -1 default from CallRecord, falls back to the outgoing
        // icon.
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE: {
                return R.drawable.incoming_arrow_down_left_vector;
            }
            case CallLog.Calls.MISSED_TYPE: {
                return R.drawable.missed_incoming_vector;
            }

            case CallLog.Calls.OUTGOING_TYPE: {
                return R.drawable.outgoing_arrow_up_right_vector;
            }
        }
        return R.drawable.outgoing_arrow_up_right_vector;
    }
    public static int getCallTypeLabel(int type) {
        // Uses the same fallback as getCallTypeIcon, so unknown types get the outgoing label.
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE: {
                return R.string.call_status_incoming;
            }
            case CallLog.Calls.MISSED_TYPE: {
                return R.string.call_status_missed;
            }
            case CallLog.Calls.OUTGOING_TYPE: {
                return R.string.call_status_outgoing;
            }
        }
        return R.string.call_status_outgoing;
    }

    public boolean hasPermission() {
        // Requires both the read and the write call log permission.
        return PermissionUtils.hasAllPermissions(context, PERMISSIONS);
    }


    public LiveData<List<CallRecord>> getFilteredRecords() {
        return filteredRecords;
    }

    public void setSearchQuery(String query) {
        // setValue must be called on the main thread. The mediator refilters when it has active
        // observers.
        searchQueryLiveData.setValue(query);
    }
}
