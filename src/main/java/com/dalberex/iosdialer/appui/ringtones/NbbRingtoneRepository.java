/*
 * Keeps one shared ringtone catalog, built from an index named by remote config, and publishes it
 * through LiveData as an id map, per-category arrays, search results and a newest-first recent
 * list. loadRingtones parses the index on a worker thread, at most once per index file name, and
 * stores the rows through ringtoneDao. The DAO's LiveData then feeds populateRingtones, which
 * rebuilds ringtonesById and publishes it. That single update starts regrouping on a worker
 * thread, re-runs the current search and rebuilds the recent list. The other methods resolve local
 * files or remote URLs, download files, check premium locks and copy files into the MediaStore as
 * device or contact ringtones.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.nbbringtone.NbbRingtone;
import com.dalberex.iosdialer.nbbringtone.db.NbbRingtoneRepository2;
import com.dalberex.iosdialer.nbbringtone.db.RecentRingtoneIdRepository;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.NbbRingtoneConfig;
import com.dralevo.billing.NbbBilling;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.DownloadManager;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.MultipleDownloadListener;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import prefs.AppPrefs;

import prefs.RingtonePrefs;

import model.Ringtone;

import ringtonedata.RecentEntry;

import ringtonedata.RingtoneIndexParser;

import app.util2.TextHelper;

public class NbbRingtoneRepository {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static NbbRingtoneRepository instance;

    /**
     * Index i here lines up with categoryTitleIds[i] and categoryIconIds[i], so the three arrays
     * must keep the same order and length (20 each). This order also sets the key order of
     * groupByCategory's output.
     */
    public static final String[] categoryKeys = new String[]{
            "0", "1", "8", "6", "q", "m", "n", "3", "9", "i", "5", "4", "g", "r", "7", "c", "d", "e", "f", "h"
    };

    public static final int[] categoryTitleIds = new int[]{
            R.string.common_nbb_ringtone_trending,
            R.string.common_nbb_ringtone_recent,
            R.string.common_nbb_ringtone_comedy,
            R.string.common_nbb_ringtone_children,
            R.string.common_nbb_ringtone_rock,
            R.string.common_nbb_ringtone_pop,
            R.string.common_nbb_ringtone_rb,
            R.string.common_nbb_ringtone_animals,
            R.string.common_nbb_ringtone_ringtonex,
            R.string.common_nbb_ringtone_latin,
            R.string.common_nbb_ringtone_bollywood,
            R.string.common_nbb_ringtone_blues,
            R.string.common_nbb_ringtone_holidays,
            R.string.common_nbb_ringtone_sayings,
            R.string.common_nbb_ringtone_classical,
            R.string.common_nbb_ringtone_electronica,
            R.string.common_nbb_ringtone_entertainment,
            R.string.common_nbb_ringtone_games,
            R.string.common_nbb_ringtone_hiphop,
            R.string.common_nbb_ringtone_jazz
    };


    public static final int[] categoryIconIds = new int[]{
            R.drawable.ringtone_trending,
            R.drawable.ringtone_recent,
            R.drawable.ringtone_comedy,
            R.drawable.ringtone_children,
            R.drawable.ringtone_rock,
            R.drawable.ringtone_pop,
            R.drawable.ringtone_rb,
            R.drawable.ringtone_animals,
            R.drawable.ringtone_ringtonex,
            R.drawable.ringtone_latin,
            R.drawable.ringtone_bollywood,
            R.drawable.ringtone_blue,
            R.drawable.ringtone_holidays,
            R.drawable.ringtone_saying,
            R.drawable.ringtone_classical,
            R.drawable.ringtone_electronica,
            R.drawable.ringtone_entertainment,
            R.drawable.ringtone_games,
            R.drawable.ringtone_hiphop,
            R.drawable.ringtone_jazz
    };

    /**
     * Gives two-digit year, month and day joined by underscores, so every call on the same day
     * yields the same string and therefore the same shuffle seed.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yy_MM_dd", Locale.US);

    private static final NbbRingtone defaultRingtone = new NbbRingtone("0", "Iphone ringtone", 0b11010);
    /**
     * getRingtone returns this shared item for unknown ids. It is built with -1 where catalog
     * items get config.p_interval.
     */
    public static final Ringtone fallbackItem = new Ringtone(defaultRingtone, -1);

    private final Context context;
    private final NbbRingtoneRepository2 ringtoneDao;
    private final RecentRingtoneIdRepository recentDao;

    private NbbRemoteConfigReader configReader;


    /**
     * Read in the constructor and read again in onResume. baseUrl, ringtone_dir, index_filename,
     * daily_shuffle, p_interval and max_cate_count all come from here.
     */
    private NbbRingtoneConfig config;

    /**
     * Set to true by loadRingtones before the worker starts and cleared at the end of loadIndex,
     * so only one index load runs at a time; volatile makes the worker's reset visible to the
     * calling thread.
     */
    private volatile boolean downloading = false;

    private List<NbbRingtone> ringtones = new LinkedList<>();
    /**
     * Insertion order follows the list after the optional shuffle. This same instance is published
     * as the ringtonesByIdData value and is also the lock shared by populateRingtones and
     * refreshGroupedData.
     */
    private final LinkedHashMap<String, Ringtone> ringtonesById = new LinkedHashMap<>();
    private MediatorLiveData<LinkedHashMap<String, Ringtone>> ringtonesByIdData = new MediatorLiveData<>();
    private final MediatorLiveData<LinkedHashMap<String, Ringtone[]>> groupedRingtonesData = new MediatorLiveData<>();

    /**
     * True while a grouping thread runs; scheduleRefresh checks it to delay rather than start a
     * second thread.
     */
    private volatile boolean updatingGroups = false;

    private final MutableLiveData<String> searchQueryData = new MutableLiveData<>();
    private final MediatorLiveData<List<Ringtone>> searchResultsData = new MediatorLiveData<>();

    /**
     * Mirrors the recent-id rows from recentDao, keyed by id in row order; addRecent works on a
     * copy and relies on the DAO update to refresh this map.
     */
    private LinkedHashMap<String, RecentEntry> recentEntries = new LinkedHashMap<>();
    /**
     * Despite the name, it holds only the recent ringtones that still exist in the catalog, newest
     * first.
     */
    private final MediatorLiveData<List<Ringtone>> visibleRingtonesData = new MediatorLiveData<>();


    /**
     * An id is added before its download starts and removed in the failure or completion callback.
     * Those callbacks hand notification to the UI thread, so the map is reached from more than one
     * thread.
     */
    private final ConcurrentHashMap<String, Ringtone> pendingDownloads = new ConcurrentHashMap<>();

    /**
     * Does nothing until a caller adds it to a lifecycle. onResume reloads config first, so a
     * config that was missing at construction can later allow loading.
     */
    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            config = configReader.getNbbRingtoneConfig();

            loadRingtones();
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            loadRingtones();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton;
     * scheduleRefresh posts its retries here.
     */
    private final Handler handler = new Handler();

    private NbbRingtoneRepository(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's context.
        this.context = context.getApplicationContext();

        ringtoneDao = NbbRingtoneRepository2.getInstance(this.context);

        recentDao = RecentRingtoneIdRepository.getInstance(this.context);

        configReader = NbbRemoteConfigReader.getInstance(this.context);

        config = configReader.getNbbRingtoneConfig();

        // With no config, none of the LiveData sources below are wired, so all four public
        // LiveData stay empty for this instance's lifetime.
        if (config == null) return;

        // The observer publishes through populateRingtones, which calls ringtonesByIdData.setValue
        // itself.
        ringtonesByIdData.addSource(ringtoneDao.getRingtones(), ringtonesList -> {

            populateRingtones(ringtonesList);

        });

        // Each new map schedules a regroup; several quick updates collapse into one through
        // scheduleRefresh.
        groupedRingtonesData.addSource(ringtonesByIdData, map -> onGroupedChanged(map));

        searchResultsData.addSource(searchQueryData, new Observer<String>() {
            @Override
            public void onChanged(String newSearchQuery) {
                List<Ringtone> newSearchResults = search(newSearchQuery);

                searchResultsData.setValue(newSearchResults);
            }
        });

        searchResultsData.addSource(ringtonesByIdData, new Observer<LinkedHashMap<String, Ringtone>>() {
            @Override
            public void onChanged(LinkedHashMap<String, Ringtone> ringtonesIdMap) {
                if (ringtonesIdMap == null) return;

                // re-run the current search on the new data
                String currentQuery = searchQueryData.getValue();

                // LiveData dispatches setValue even when the value is unchanged, so the query
                // observer above runs search again on the new map.
                searchQueryData.setValue(currentQuery);
            }
        });

        // Duplicate ids in the rows keep the position of their first row but the entry of the last
        // one, because LinkedHashMap.put keeps the original order.
        visibleRingtonesData.addSource(recentDao.getIds(), new Observer<List<RecentEntry>>() {
            @Override
            public void onChanged(List<RecentEntry> recents) {
                // A null list clears the map but publishes nothing, so the visible list keeps its
                // previous value.
                if (recents == null) {
                    recentEntries.clear();
                    return;
                }
                recentEntries.clear();
                for (RecentEntry recent : recents) {
                    recentEntries.put(recent.id, recent);
                }

                List<Ringtone> recentRingtones = buildRecentRingtones();
                visibleRingtonesData.setValue(recentRingtones);
            }
        });

        // The recent list depends on both maps, so it is rebuilt here too; otherwise recents
        // recorded before the catalog loaded would never appear.
        visibleRingtonesData.addSource(ringtonesByIdData, new Observer<LinkedHashMap<String, Ringtone>>() {
            @Override
            public void onChanged(LinkedHashMap<String, Ringtone> ringtonesIdMap) {
                if (ringtonesIdMap == null) return;
                List<Ringtone> newVisibleRingtones = buildRecentRingtones();

                visibleRingtonesData.setValue(newVisibleRingtones);
            }
        });
    }

    /**
     * Walks recentEntries in order and keeps only ids still in the catalog, then reverses. For
     * example, recents a, b, c with b missing from the catalog give c, a.
     */
    private List<Ringtone> buildRecentRingtones() {
        LinkedList<Ringtone> result = new LinkedList<>();

        if (recentEntries.size() == 0) return result;
        if (ringtonesById.size() == 0) return result;

        for (Map.Entry<String, RecentEntry> entry : recentEntries.entrySet()) {
            if (ringtonesById.containsKey(entry.getKey())) {
                Ringtone ringtone = ringtonesById.get(entry.getKey());
                result.add(ringtone);
            }
        }
        // most recent first
        Collections.reverse(result);
        return result;
    }

    /**
     * Runs on the thread started by loadRingtones. If the flag for this index_filename is already
     * set, nothing is parsed and the data comes from what the DAO already holds; a new file name
     * in config forces a fresh parse.
     */
    private void loadIndex() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        NbbLog.i("Displayed", "NbbRingtonesRepository download and parse starting");
        if (!AppPrefs.getInstance(context).isRingtoneIndexed(config.index_filename)) {
            ringtones = RingtoneIndexParser.parse(context, config);

            ringtoneDao.replaceAsync(ringtones);

            // The flag is set once the async replace has been issued, not once it has finished;
            // the DAO's LiveData later delivers the rows to populateRingtones.
            AppPrefs.getInstance(context).setRingtoneIndexed(config.index_filename, true);
        }
        downloading = false;
    }

    /**
     * Called from a LiveData observer on the main thread; it shuffles the DAO's list in place
     * before copying it into the map.
     */
    private void populateRingtones(List<NbbRingtone> ringtones) {
        if (ringtones == null) return;

        if (config.daily_shuffle) {
            Date now = new Date();

            // seeded by the date, so the order stays the same for the whole day
            long seed = Core.CRC64(dateFormat.format(now).getBytes(StandardCharsets.UTF_8));
            Collections.shuffle(ringtones, new Random(seed));
        }

        synchronized (ringtonesById) {
            ringtonesById.clear();

            Iterator<NbbRingtone> iterator = ringtones.iterator();

            while (iterator.hasNext()) {
                NbbRingtone ringtone = iterator.next();

                // Each entry is wrapped with config.p_interval; a repeated id replaces the earlier
                // value but keeps its first position.
                Ringtone ringtone1 = new Ringtone(ringtone, config.p_interval);

                ringtonesById.put(ringtone1.id, ringtone1);
            }

            // The same map object is published each time, so anyone holding an earlier value sees
            // it cleared and refilled.
            ringtonesByIdData.setValue(ringtonesById);
        }
    }

    /**
     * Runs on a worker thread and applies contacts one by one; it posts true once the loop ends,
     * including for an empty contact list.
     */
    private void applyContactRingtones(List<ContactSpecificPref> contactPrefs, Ringtone ringtone, MutableLiveData result) {
        for (ContactSpecificPref pref : contactPrefs) {
            setAsContactRingtone(ringtone, pref.contactId);
        }
        result.postValue(true);
    }

    private void onGroupedChanged(LinkedHashMap<String, Ringtone> map) {
        if (map == null) return;

        scheduleRefresh();
    }

    /**
     * Holding the ringtonesById lock while grouping stops populateRingtones from clearing the map
     * mid-iteration. postValue is used because this runs off the main thread.
     */
    private void refreshGroupedData() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        NbbLog.startTimer("updateDataByTabKeys2");

        synchronized (ringtonesById) {
            LinkedHashMap<String, Ringtone[]> categorizedRingtones = groupByCategory();
            groupedRingtonesData.postValue(categorizedRingtones);
        }

        NbbLog.endTimer("updateDataByTabKeys2");

        updatingGroups = false;
    }

    /**
     * The file name holds the id and the byte length, e.g. id 42 with 51200 bytes gives
     * appname_ringtone_42_51200.mp3, so a file of a different size gets a distinct name. It posts
     * true only when the MediaStore helper returns non-null.
     */
    private void exportAsRingtone(File ringtoneFile, Ringtone ringtone, int ringtoneType, MutableLiveData result) {
        String length = Long.toString(ringtoneFile.length());
        String filename = context.getString(R.string.common_nbb_app_name)
                + "_ringtone_"
                + ringtone.id
                + "_"
                + length
                + ".mp3";

        if (MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(context
                , ringtoneFile
                , context.getString(R.string.common_nbb_app_name)
                , filename
                , false
                , ringtoneType, null) != null) {
            result.postValue(true);
        } else {
            result.postValue(false);
        }
    }

    /**
     * Lists are created for every key first, so the result always holds all 20 keys, some possibly
     * with empty arrays. Ringtones whose category is not a key are dropped. With max_cate_count 2,
     * only the first two ringtones of a category, in map order, are kept; 0 leaves every array
     * empty.
     */
    private LinkedHashMap<String, Ringtone[]> groupByCategory() {

        LinkedHashMap<String, LinkedList<Ringtone>> categoryMap = new LinkedHashMap<>();
        for (String category : categoryKeys) {
            categoryMap.put(category, new LinkedList<>());
        }

        Collection<Ringtone> mapValues = ringtonesById.values();
        Iterator<Ringtone> iterator = mapValues.iterator();

        while (iterator.hasNext()) {
            Ringtone ringtone = iterator.next();

            LinkedList<Ringtone> categorizedRingtones = categoryMap.get(ringtone.category);

            if (categorizedRingtones != null) {
                int maxCategoryCount = config.max_cate_count;

                int collectedCategoryRingtoneCount = categorizedRingtones.size();

                // -1 means no limit per category
                if (maxCategoryCount == -1 || collectedCategoryRingtoneCount < maxCategoryCount)
                    categorizedRingtones.add(ringtone);
            }
        }

        // category key -> ringtones in that category
        LinkedHashMap<String, Ringtone[]> ringtonesByCategory = new LinkedHashMap<>();

        for (String category : categoryKeys) {
            // Cannot be null, since every key was added in the first loop over the same array.
            LinkedList<Ringtone> categorizedRingtones = Objects.requireNonNull(categoryMap.get(category));

            ringtonesByCategory.put(category, categorizedRingtones.toArray(new Ringtone[0]));
        }

        return ringtonesByCategory;

    }

    /**
     * Clearing all pending handler messages first means repeated calls leave at most one retry
     * queued. While a grouping thread runs, it checks again every 300 ms. The flag is set before
     * the thread starts so an immediate second call sees it.
     */
    private void scheduleRefresh() {
        handler.removeCallbacksAndMessages(null);

        if (updatingGroups) {
            handler.postDelayed(() -> scheduleRefresh(), 300);

        } else {
            Thread thread = new Thread(() -> refreshGroupedData());
            updatingGroups = true;
            thread.start();
        }
    }

    /**
     * A null or empty query, or one that yields no words, returns the whole catalog in map order.
     * Otherwise only queryTerms[0] is matched, as a lowercase substring of the lowercase title, so
     * later words do not narrow the results.
     */
    private List<Ringtone> search(String query) {
        if (query == null || query.isEmpty()) query = "";

        LinkedHashMap<String, Ringtone> searchResultsMap = new LinkedHashMap<>();

        String[] queryTerms = TextHelper.extractUniqueWords(query);

        if (queryTerms.length == 0) {
            return new ArrayList<>(ringtonesById.values());
        }

        for (int i = 0; i < queryTerms.length; i++) {
            queryTerms[i] = queryTerms[i].toLowerCase();
        }

        String queryTerm = queryTerms[0];

        for (Ringtone ringtone : ringtonesById.values()) {
            String titleTerm = ringtone.title.toLowerCase();
            if (titleTerm.contains(queryTerm)) {
                searchResultsMap.put(ringtone.id, ringtone);
            }
        }

        List<Ringtone> resultList = new ArrayList<>(searchResultsMap.values());
        return resultList;
    }

    public static NbbRingtoneRepository getInstance(Context context) {
        if (instance == null)
            instance = new NbbRingtoneRepository(context);
        return instance;

    }

    /**
     * Returns the local absolute path when the file exists, otherwise the remote URL baseUrl +
     * ringtone_dir + id + ".mp3"; ringtone_dir is used as a path segment both locally and
     * remotely.
     */
    public String getRingtoneUri(String id) {
        File appSpecificTopDir = NbbFileUtils.getAppSpecificTopDir(context);

        File file = new File(appSpecificTopDir, config.ringtone_dir + id + ".mp3");

        if (file.exists()) return file.getAbsolutePath();

        return config.baseUrl + config.ringtone_dir + id + ".mp3";
    }

    public boolean isDownloaded(Ringtone ringtone) {
        File appSpecificTopDir = NbbFileUtils.getAppSpecificTopDir(context);

        File ringtoneFile = new File(appSpecificTopDir, config.ringtone_dir + ringtone.id + ".mp3");

        return ringtoneFile.exists() ? true : false;
    }

    /**
     * True only when the ringtone is premium, no premium subscription is active and RingtonePrefs
     * still marks the id locked; setFavorite clears that mark.
     */
    public boolean isPremiumLocked(Ringtone ringtone) {
        boolean premiumSubsPurchased = NbbBilling.getInstance(context).isPremiumSubsPurchased();

        boolean locked = ringtone.premium && !premiumSubsPurchased;

        return locked && RingtonePrefs.getInstance(context).isRingtoneLocked(ringtone.id);
    }

    /**
     * Runs on the caller's thread and returns early while a load is running or config is null.
     */
    public void loadRingtones() {

        if (downloading || config == null) return;

        Runnable loadTask = () -> loadIndex();

        downloading = true;

        Thread thread = new Thread(loadTask);
        thread.start();
    }

    /**
     * Removing then re-adding moves an existing id to the end as newest, and the oldest entries
     * are trimmed from the head down to 100. For example, 100 entries plus one new id give 101, so
     * one entry is removed. recentEntries itself changes only when the DAO's LiveData reports the
     * replace.
     */
    public void addRecent(String ringtoneId) {
        LinkedHashMap<String, RecentEntry> recentById = new LinkedHashMap<>(recentEntries);

        // move to the end as the newest entry
        recentById.remove(ringtoneId);
        recentById.put(ringtoneId, new RecentEntry(ringtoneId));

        int maxCount = 100;

        int currentLength = recentById.size();

        int removalCount = currentLength > maxCount ? currentLength - maxCount : 0;

        Iterator<Map.Entry<String, RecentEntry>> iterator = recentById.entrySet().iterator();

        while (removalCount > 0 && iterator.hasNext()) {
            iterator.next();
            iterator.remove();

            removalCount--;
        }

        recentDao.replaceAsync(new LinkedList<>(recentById.values()));
    }

    /**
     * Returns at once; the LiveData receives true after the worker thread has processed every
     * contact.
     */
    public LiveData<Boolean> applyToContacts(Ringtone ringtone, List<ContactSpecificPref> contactPrefs) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        Runnable r = () -> applyContactRingtones(contactPrefs, ringtone, result);
        Thread t = new Thread(r);
        t.start();

        return result;
    }

    /**
     * With a local file, it copies the file to the MediaStore with ringtone type 4 for just this
     * contact id; without one, it deletes the contact's custom ringtone instead.
     */
    public void setAsContactRingtone(Ringtone ringtone, long contactId) {
        File ringtoneFile = getLocalFile(ringtone);
        boolean isFile = ringtoneFile.isFile();

        String length = Long.toString(ringtoneFile.length());
        String filename = context.getString(R.string.common_nbb_app_name)
                + "_ringtone_"
                + ringtone.id
                + "_"
                + length
                + ".mp3";

        if (isFile) {
            MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(context
                    , ringtoneFile
                    , context.getString(R.string.common_nbb_app_name)
                    , filename
                    , false
                    , 4
                    , new long[]{contactId});

        } else {
            NbbContactUtils.deleteCustomRingtoneByContactId(context, contactId);
        }
    }

    /**
     * The early results use setValue, so this must be called on the main thread. A missing local
     * file reports true, and missing write-settings permission reports false; otherwise the export
     * runs on a worker thread and posts its result.
     */
    public LiveData<Boolean> exportToMediaStore(Ringtone ringtone, int ringtoneType) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        File ringtoneFile = getLocalFile(ringtone);
        boolean isFile = ringtoneFile.isFile();

        if (!isFile) {
            result.setValue(true);
            return result;
        }

        boolean allowWriteSettings = Settings.System.canWrite(context);

        if (!allowWriteSettings) {
            result.setValue(false);
            return result;
        }

        Runnable r = () -> exportAsRingtone(ringtoneFile, ringtone, ringtoneType, result);
        Thread t = new Thread(r);

        t.start();

        return result;
    }

    /**
     * Checks run in this order: an unknown id fails with "IllegalStatus", an existing file
     * completes at once on the caller's thread, and an id already downloading fails with "All
     * ready started"; only then is the id marked pending and the download started.
     */
    public void downloadRingtone(String id, DownloadListener listener) {
        Ringtone item = ringtonesById.get(id);

        if (item == null) {
            if (listener != null) listener.onFailed("IllegalStatus");
            return;
        }

        // Despite its name, this holds the full URL, with baseUrl as its prefix; baseUrl is also
        // passed separately to InputParameter.
        String relativeUrl = config.baseUrl + config.ringtone_dir + id + ".mp3";


        File appSpecificTopDir = NbbFileUtils.getAppSpecificTopDir(context);

        File ringtoneFile = new File(appSpecificTopDir, config.ringtone_dir + id + ".mp3");

        if (ringtoneFile.exists()) {
            if (listener != null) listener.onCompleteFile(ringtoneFile);
            return;
        }

        if (pendingDownloads.containsKey(id)) {
            if (listener != null) listener.onFailed("All ready started");
            return;
        }

        pendingDownloads.put(id, item);

        InputParameter param = new InputParameter.Builder(config.baseUrl
                , relativeUrl
                , ringtoneFile.getAbsolutePath()).build();

        MultipleDownloadListener multipleListener = new MultipleDownloadListener() {
            @Override
            public void onProgress(int index, float percentage, long bytesReceived, long totalBytes) {
                NbbUtils.runOnUiThread(() -> notifyProgress(bytesReceived, listener, percentage, totalBytes));
            }

            // Static helpers get every value as a parameter and capture nothing from this
            // listener; they log and forward to the caller's listener when it is non-null.
            private static void notifyProgress(long bytesReceived, DownloadListener listener, float percentage, long totalBytes) {
                NbbLog.i("DownloadManager", "Downloaded: " + bytesReceived);
                if (listener != null) listener.onProgress(percentage, bytesReceived, totalBytes);
            }

            @Override
            public void onFailed(String message) {
                // The id is removed before the UI-thread notification so the listener can start a
                // retry from its callback without hitting the already-started check.
                pendingDownloads.remove(id);
                NbbUtils.runOnUiThread(() -> notifyFailed(listener, message));
            }

            private static void notifyFailed(DownloadListener listener, String message) {
                NbbLog.i("DownloadManager", "onFailed");

                if (listener != null) listener.onFailed(message);
            }

            @Override
            public void onCompleteFileList(List<File> files) {
                pendingDownloads.remove(id);
                // The listener gets ringtoneFile as computed before the download, not an entry
                // from the reported file list.
                NbbUtils.runOnUiThread(() -> notifyComplete(listener, ringtoneFile));
            }

            private static void notifyComplete(DownloadListener listener, File ringtoneFile) {
                NbbLog.i("DownloadManager", "onComplete");

                if (listener != null) {
                    listener.onCompleteFile(ringtoneFile);
                }
            }

            @Override
            public void onCompleteBytesList(List<byte[]> bytes) {

            }
        };
        DownloadManager.getInstance().downloadMultipleFiles(multipleListener, param);
    }

    /**
     * Returns null for an id not in the catalog and the local file when it already exists.
     * Otherwise it returns the result of DownloadManager.downloadFileByWorkerThread directly,
     * without touching pendingDownloads.
     */
    public File getRingtoneFile(String id) {
        Ringtone ringtone = ringtonesById.get(id);

        if (ringtone == null) return null;

        String relativeUrl = config.baseUrl + config.ringtone_dir + id + ".mp3";

        File appSpecificTopDir = NbbFileUtils.getAppSpecificTopDir(context);

        File file = new File(appSpecificTopDir, config.ringtone_dir + id + ".mp3");

        if (file.exists()) return file;

        InputParameter inputParameter = new InputParameter.Builder(config.baseUrl
                , relativeUrl
                , file.getAbsolutePath()).build();

        return DownloadManager.downloadFileByWorkerThread(inputParameter, null);
    }

    /**
     * The match ignores case, e.g. "Q" matches key "q" at index 4 and returns categoryTitleIds[4].
     * An unknown or null category falls back to the first title.
     */
    public String getCategoryTitle(String category) {
        int counter = 0;
        for (String mCategory : categoryKeys) {
            if (mCategory.equalsIgnoreCase(category)) {
                return context.getString(categoryTitleIds[counter]);
            }
            counter++;
        }
        return categoryTitleIds.length > 0 ? context.getString(categoryTitleIds[0]) : "";
    }

    /**
     * Never returns null; unknown ids get the shared fallbackItem.
     */
    public Ringtone getRingtone(String id) {
        Ringtone ringtone = ringtonesById.get(id);
        if (ringtone != null) return ringtone;
        return fallbackItem;
    }

    // 2: premium and locked, 1: premium, 0: free
    public int getRingtoneState(Ringtone item) {
        // The lock check comes first, so a locked premium ringtone reports 2, not 1.
        if (isPremiumLocked(item)) {
            return 2;
        } else if (item.premium) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds the same path that isDownloaded, getRingtoneUri and downloadRingtone use, whether or
     * not the file exists.
     */
    public File getLocalFile(Ringtone ringtone) {
        File appSpecificTopDir = NbbFileUtils.getAppSpecificTopDir(context);
        File ringtoneFile = new File(appSpecificTopDir, config.ringtone_dir + ringtone.id + ".mp3");

        return ringtoneFile;
    }

    public LiveData<List<Ringtone>> getSearchResults() {
        return searchResultsData;
    }

    public void setFavorite(Ringtone item) {
        // Clearing the lock flag is what makes isPremiumLocked return false for this id.
        RingtonePrefs.getInstance(context).setRingtoneLocked(item.id, false);
    }

    public void setSearchQuery(String query) {
        // Uses setValue, so it must be called on the main thread; the search runs only while
        // searchResultsData has an active observer.
        searchQueryData.setValue(query);
    }

    public LiveData<LinkedHashMap<String, Ringtone>> getRingtoneMap() {
        // The value is the live ringtonesById instance, which is cleared and refilled in place on
        // each reload.
        return ringtonesByIdData;
    }

    public LiveData<LinkedHashMap<String, Ringtone[]>> getGroupedRingtones() {
        return groupedRingtonesData;
    }

    public LiveData<List<Ringtone>> getVisibleRingtones() {
        return visibleRingtonesData;
    }
}
