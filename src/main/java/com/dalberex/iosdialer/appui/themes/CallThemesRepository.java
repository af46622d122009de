/*
 * Builds the call-theme catalogue shown in two tabs, "all" and "downloaded", by merging themes
 * from the database, custom themes from CustomThemeManager, in-flight downloads and the media
 * files found on disk. Database, download and custom-theme changes are all sources of
 * themesLiveData, and each one ends in refreshThemes. refreshThemes starts a background thread
 * that rebuilds the tab map and posts it. The lifecycle observer reloads the remote index on
 * create and resume; the index is downloaded once, parsed and saved through the theme DAO.
 * downloadTheme fetches a theme's video on a worker thread and hands the result to
 * DownloadCallback, tracking the id in downloadingThemes meanwhile.
 */
package com.dalberex.iosdialer.appui.themes;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import thememanager.ThemeManager;
import defaults.CallThemeDefaults;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemeManager;
import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.calltheme.db.CallThemeRepository;
import com.dalberex.iosdialer.remoteconfig.CallThemesConfig;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.DownloadManager;
import com.dralevo.util.NbbCRC;
import com.dralevo.util.NbbFileUtils;
import toast.ToastMaker;
import themeindex.CallThemeIndexParser;
import prefs.AppPrefs;
import prefs.ThemePrefs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CallThemesRepository {

    /**
     * Makes loadIndexAsync skip a call while an index thread is running; the flag is cleared at
     * the end of downloadAndParseIndex.
     */
    private volatile boolean indexLoading = false;
    /**
     * Last parsed index list; only written by downloadAndParseIndex before it is saved to the
     * database.
     */
    private List<CallTheme> themes = new LinkedList<>();
    /**
     * Database themes keyed by id, in database order; rebuilt wholesale under lock by
     * onThemeListChanged and read under the same lock by buildThemeTabs.
     */
    private final LinkedHashMap<String, CallThemeDetail> remoteThemes = new LinkedHashMap<>();
    private final Object lock = new Object();
    /**
     * Ids of themes whose download is running; entries are added in downloadTheme and removed on
     * the worker thread once the download call returns.
     */
    private final ConcurrentHashMap<String, CallThemeDetail> downloadingThemes =
            new ConcurrentHashMap<>();
    /**
     * Republishes the same downloadingThemes map object on each change, only so that
     * themesLiveData runs refreshThemes again.
     */
    private final MutableLiveData<ConcurrentHashMap<String, CallThemeDetail>> downloadingLiveData =
            new MutableLiveData<>();
    /**
     * Tab keys in display order; TAB_TITLE_RES and TAB_ICON_RES must stay index-aligned with it,
     * and buildThemeTabs and findThemeById look up "all" and "downloaded" by these literal keys.
     */
    public static final String[] TAB_KEYS = new String[]{"all", "downloaded",};
    public static final int[] TAB_TITLE_RES =
            new int[]{
                    R.string.theme_all,
                    R.string.theme_downloaded,};
    public static final int[] TAB_ICON_RES =
            new int[]{
                    R.drawable.all_theme_vector,
                    R.drawable.download_theme_vector,};
    /**
     * Maps each tab key to the array of themes shown on that tab, in TAB_KEYS order.
     */
    private final MediatorLiveData<LinkedHashMap<String, CallThemeDetail[]>> themesLiveData =
            new MediatorLiveData<>();
    /**
     * CRC64 of the selected custom theme id as seen on the last resume; -1 means no resume has
     * stored a hash yet.
     */
    private long lastThemeHash = -1;
    /**
     * True while a computeThemeTabs thread runs, so refreshThemes defers further requests instead
     * of starting a second thread.
     */
    private volatile boolean calculating = false;
    /**
     * Kept as a field so the Handler posts the same callback object each time.
     */
    final Runnable refreshRunnable = this::refreshThemes;
    private final Context                       context;
    private final ThemeManager                  themeStore;
    /**
     * Replaced wholesale from the CustomThemeManager observer; getSelectedCustomTheme reads it
     * under customThemesLock.
     */
    private       LinkedHashMap<String, CallThemeDetail> customThemes = new LinkedHashMap<>();
    private final Object customThemesLock = new Object();
    private final CustomThemeManager customThemeManager;

    /**
     * Returns true when the theme is still locked for this user. Default themes always yield
     * false. Catalogue themes also need the isPremium flag, but custom themes skip that check and
     * depend only on the subscription and the locked pref.
     */
    public static boolean isThemeAccessible(
            final Context ctx, final CallThemeDetail theme) {

        final boolean isDefault       = CallThemeDefaults.isDefaultThemeId(theme.id);
        final boolean isCustom        = CustomThemeManager.isCustomThemeId(theme.id);
        // Any id that is neither a default id nor a custom id counts as a catalogue theme.
        final boolean isPremiumTheme  = ! isDefault && ! isCustom;
        final boolean isPremiumPurch  = NbbBilling.getInstance(ctx).isPremiumSubsPurchased();

        // True only while the theme is still locked behind the premium subscription
        if (isPremiumTheme) {
            return theme.isPremium()
                    && ! isPremiumPurch
                    && ThemePrefs.getInstance(ctx).isThemeLocked(theme.id);
        }
        if (isCustom) {
            return ! isPremiumPurch
                    && ThemePrefs.getInstance(ctx).isThemeLocked(theme.id);
        }
        return false;
    }

    /**
     * Private; instances come from getInstance. Only the application context is kept, so the
     * long-lived singleton does not hold an activity context.
     */
    private CallThemesRepository(Context context) {
        this.context =
                context.getApplicationContext();
        this.callThemeDao = CallThemeRepository.getInstance(context);
        themeStore = ThemeManager.getInstance(context);
        customThemeManager = CustomThemeManager.getInstance(context);
        appThemeDir = NbbFileUtils.getAppSpecificTopDir(context);
        LiveData<List<CallTheme>> dbThemes = callThemeDao.getAllThemes();
        remoteConfigReader = NbbRemoteConfigReader.getInstance(context);
        // Read before the sources are added because buildRemoteTheme and scanLocalThemes produce
        // nothing while the config is null; it may still be null here, and onResume and
        // downloadAndParseIndex read it again.
        callThemesConfig = remoteConfigReader.getCallThemesIndexConfig();
        themesLiveData.addSource(dbThemes,this::onThemeListChanged);
        themesLiveData.addSource(downloadingLiveData,this::onDownloadingChanged);
        themesLiveData.addSource(customThemeManager.getThemes(),
                new Observer<LinkedHashMap<String, CallThemeDetail>>() {
                    @Override
                    public void onChanged(LinkedHashMap<String, CallThemeDetail> list) {
                        // Swapped under customThemesLock so getSelectedCustomTheme, which reads
                        // under the same lock, sees the new map.
                        synchronized(customThemesLock) {
                            customThemes = list;
                        }
                        refreshThemes();
                    }
                });
    }

    public LiveData<LinkedHashMap<String, CallThemeDetail[]>> getThemesLiveData() {
        return themesLiveData;
    }

    /**
     * Counts the themes in the last map received from CustomThemeManager.
     */
    public int getCustomThemeCount() {
        return customThemes.size();
    }

    /**
     * Rebuilds remoteThemes from the database rows. Every row is dropped while callThemesConfig is
     * null, because buildRemoteTheme then returns null. The NOT_DOWNLOADED status set here is
     * overwritten in buildThemeTabs.
     */
    private void onThemeListChanged(List<CallTheme> themes) {
        if(themes == null) {
            return;
        }
        synchronized(lock) {
            remoteThemes.clear();
            for(CallTheme theme : themes) {
                final CallThemeDetail completeTheme =
                        buildRemoteTheme(theme,appThemeDir,false);
                if(completeTheme != null) {
                    remoteThemes.put(theme.id,completeTheme);
                }
            }
        }
        refreshThemes();
    }

    /**
     * The map contents are ignored; any change in the in-flight downloads only triggers a rebuild
     * so DOWNLOADING statuses show up.
     */
    private void onDownloadingChanged(ConcurrentHashMap<String, CallThemeDetail> list) {
        refreshThemes();
    }

    /**
     * Runs on the thread started by refreshThemes. postValue hands the result to the main thread,
     * and calculating is cleared only after posting, so requests queued by refreshThemes wait for
     * this pass.
     */
    private void computeThemeTabs() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NbbLog.i("updateCallThemesByTabKeys2", "Start to calculate data");
        NbbLog.startTimer("updateCallThemesByTabKeys2");
        LinkedHashMap<String,CallThemeDetail[]> newThemesByTabKeys = buildThemeTabs();
        themesLiveData.postValue(newThemesByTabKeys);
        NbbLog.endTimer("updateCallThemesByTabKeys2");
        calculating = false;
    }

    /**
     * Derives every path from the id and the remote config. For example, id abc with themes_dir
     * videos/ gives appThemeDir/videos/abc.mp4 as path, baseUrl + videos/abc.mp4 as previewUrl and
     * appThemeDir/call_theme_bgm/abc.mp3 as downloadUrl. Returns null when no config is loaded,
     * and the status depends only on isLocal.
     */
    private CallThemeDetail
    buildRemoteTheme(CallTheme theme,final File appThemeDir,boolean isLocal) {
        if(callThemesConfig == null) {
            return null;
        }
        String themeRelativePath =
                callThemesConfig.themes_dir + theme.id + ".mp4";
        String thumbnailsRelativePath =
                callThemesConfig.thumbnails_dir + theme.id + ".jpg";
        String bgmRelativePath =
                "call_theme_bgm/" + theme.id + ".mp3";
        final String localThemeFilePath =
                new File(appThemeDir,themeRelativePath).getAbsolutePath();
        final File playbackSoundFile = new File(appThemeDir,bgmRelativePath);
        String downloadUrl =
                callThemesConfig.baseUrl + themeRelativePath; // the real url, to download the file

        final String remoteThumbPath =
                callThemesConfig.baseUrl + thumbnailsRelativePath;
        final CallThemeDetail completeTheme =
                new CallThemeDetail(theme);
        CallTheme.DownloadState state = completeTheme.status;
        if(isLocal) {
            state = CallTheme.DownloadState.DOWNLOADED;
        }else{
            state = CallTheme.DownloadState.NOT_DOWNLOADED;
        }
        completeTheme.status = state;
        completeTheme.path = localThemeFilePath;
        // downloadUrl holds this local mp3 path; DownloadCallback and deleteTheme use it as a file
        // path.
        completeTheme.downloadUrl =
                playbackSoundFile.getAbsolutePath();//the local file to save the extracted bgm
        // previewUrl carries the remote video URL that downloadTheme fetches into path.
        completeTheme.previewUrl = downloadUrl;
        completeTheme.thumbnailUrl = remoteThumbPath;
        return completeTheme;
    }

    /**
     * Same derivation as buildRemoteTheme; in this class it is called only with isLocal true, for
     * files found on disk or for ids whose mp4 exists.
     */
    private CallThemeDetail
    buildLocalTheme(CallTheme theme,File appThemeDir,boolean isLocal){
        if(callThemesConfig == null) {
            return null;
        }

        String themeRelativePath =
                callThemesConfig.themes_dir + theme.id + ".mp4";
        String thumbnailsRelativePath =
                callThemesConfig.thumbnails_dir + theme.id + ".jpg";
        String bgmRelativePath =
                "call_theme_bgm/" + theme.id + ".mp3";
        final String localThemeFilePath =
                new File(appThemeDir,themeRelativePath).getAbsolutePath();
        final File playbackSoundFile = new File(appThemeDir,bgmRelativePath);
        String downloadUrl =
                callThemesConfig.baseUrl + themeRelativePath; // the real url, to download the file

        final String remoteThumbPath =
                callThemesConfig.baseUrl + thumbnailsRelativePath;
        final CallThemeDetail completeTheme =
                new CallThemeDetail(theme);
        CallTheme.DownloadState state = completeTheme.status;
        if(isLocal) {
            state = CallTheme.DownloadState.DOWNLOADED;
        }else{
            state = CallTheme.DownloadState.NOT_DOWNLOADED;
        }
        completeTheme.status = state;
        completeTheme.path = localThemeFilePath;
        completeTheme.downloadUrl =
                playbackSoundFile.getAbsolutePath();//the local file to save the extracted bgm
        completeTheme.previewUrl = downloadUrl;
        completeTheme.thumbnailUrl = remoteThumbPath;
        return completeTheme;
    }
    /**
     * Builds both tab lists in one pass. "downloaded" gets every non-empty file on disk, newest
     * first. "all" starts with the selected custom theme, followed by each database theme with its
     * status recomputed.
     */
    private LinkedHashMap<String, CallThemeDetail[]> buildThemeTabs() {
        LinkedHashMap<String, LinkedList<CallThemeDetail>> tmpThemesByTabKeys = new LinkedHashMap<>();
        for (String tabKey : TAB_KEYS) {
            tmpThemesByTabKeys.put(tabKey, new LinkedList<>());
        }
        LinkedHashMap<String, CallThemeDetail> localThemes = scanLocalThemes();

        LinkedList<CallThemeDetail> downloaded = tmpThemesByTabKeys.get("downloaded");
        Objects.requireNonNull(downloaded);
        downloaded.addAll(localThemes.values());
        LinkedList<CallThemeDetail> all = tmpThemesByTabKeys.get("all");
        // getSelectedCustomTheme falls back to a placeholder when no custom theme exists, so "all"
        // always begins with a custom entry.
        all.add(getSelectedCustomTheme());
                synchronized (lock) {
                    for (CallThemeDetail ciTheme : remoteThemes.values()) {
                        CallTheme.DownloadState state = ciTheme.status;
                        // The disk check comes first, so a theme that is both on disk and in
                        // downloadingThemes shows as DOWNLOADED.
                        if (localThemes.containsKey(ciTheme.id) ) {
                            state = CallTheme.DownloadState.DOWNLOADED;
                        } else if (downloadingThemes.containsKey(ciTheme.id)) {
                            state = CallTheme.DownloadState.DOWNLOADING;
                        } else {
                            state = CallTheme.DownloadState.NOT_DOWNLOADED;
                        }
                        // Sets the status on the objects held in remoteThemes, so arrays posted
                        // earlier that share these objects also see the new status.
                        ciTheme.status = state;
                        all.add(ciTheme);
                    }
                }
        // Copies each list to an array in TAB_KEYS order, so the posted value does not change when
        // the temporary lists are reused.
        LinkedHashMap<String, CallThemeDetail[]> newThemesByTabKeys = new LinkedHashMap<>();
        for (String tabKey : TAB_KEYS) {
            LinkedList<CallThemeDetail> tmpList = tmpThemesByTabKeys.get(tabKey);
            Objects.requireNonNull(tmpList);
            newThemesByTabKeys.put(tabKey, tmpList.toArray(new CallThemeDetail[0]));
        }
        return newThemesByTabKeys;
    }

    /**
     * Debounces rebuilds. removeCallbacksAndMessages(null) drops every pending message on this
     * handler. While a computation runs, the request is retried after 300 ms instead of starting a
     * second thread.
     */
    private void refreshThemes() {
        handler.removeCallbacksAndMessages(null);
        if (calculating) {
            handler.postDelayed(refreshRunnable, 300);
            return;
        }
        final Thread thdComputeDisplayedSongs = new Thread(this::computeThemeTabs);
        calculating = true;
        thdComputeDisplayedSongs.start();
    }

    /**
     * Only the selected custom theme id feeds the hash, so onResume rebuilds the tabs only when
     * that selection has changed since the last resume.
     */
    private long computeThemeHash() {
        return  NbbCRC.CRC64(("" + getSelectedCustomTheme().id).getBytes());
    }

    /**
     * Handler() binds to the looper of the thread that constructs the singleton, so delayed
     * refreshes run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * The caller must add this observer to a lifecycle. onCreate and onResume both call
     * loadIndexAsync, and the indexLoading flag drops the second call while the first is still
     * running.
     */
    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            // Reads the config again so later path building uses the latest remote values.
            callThemesConfig = remoteConfigReader.getCallThemesIndexConfig();
            loadIndexAsync();
            long currThemesHash = computeThemeHash();
            if(lastThemeHash != currThemesHash) {
                lastThemeHash = currThemesHash;
                refreshThemes();
            }
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            loadIndexAsync();
        }
    };
    private final CallThemeRepository callThemeDao;
    private final File appThemeDir;
    /**
     * indexLoading is checked and set on the calling thread; the worker clears it when it
     * finishes.
     */
    public void loadIndexAsync() {
        // Skip if a load is already running
        if(indexLoading) {
            return;
        }
        Thread thread = new Thread(this::downloadAndParseIndex);
        indexLoading = true;
        thread.start();
    }

    private NbbRemoteConfigReader remoteConfigReader;
    private CallThemesConfig callThemesConfig;

    /**
     * Waits for the remote config, then downloads the index only if the file is absent. It parses
     * and saves the index only if AppPrefs has not yet marked this index_filename as imported.
     */
    private void downloadAndParseIndex() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NbbLog.i("Displayed", "CallThemesRepository download and parse starting");

        int retryCount = 3;
        // The body runs with retryCount 3, 2 and 1, so there are at most three reads, each failed
        // one followed by a one-second sleep.
        while(retryCount-- > 0) {
            callThemesConfig = remoteConfigReader.getCallThemesIndexConfig();
            if(callThemesConfig != null) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(callThemesConfig != null) {
            // The index uses the same relative path locally as remotely, under the app-specific
            // top directory.
            String indexUrl =
                    callThemesConfig.baseUrl + callThemesConfig.index_dir + callThemesConfig.index_filename;
            File indexFile = new File(NbbFileUtils.getAppSpecificTopDir(context),
                    callThemesConfig.index_dir + callThemesConfig.index_filename);
            String localIndexPath = indexFile.getAbsolutePath();
            boolean succeed = false;
            // An existing file counts as success without checking its content; a new download
            // counts as success when downloadFileByWorkerThread returns non-null.
            if(!indexFile.isFile()) {
                InputParameter param =
                        new InputParameter.Builder(callThemesConfig.baseUrl,indexUrl,localIndexPath).build();
                succeed = DownloadManager.downloadFileByWorkerThread(param,null) != null;
                if(succeed) {
                    NbbLog.i("Displayed",
                            "ArrowThemesRepository index file download");
                }
            } else {
                NbbLog.i("Displayed", "This index existed so the data should have been imported already");
                succeed = true;
            }

            // Save the themes to the database
            if(succeed) {
                // The imported flag is kept per index_filename. A new file name in the remote
                // config forces a new import, while a file rewritten under the same name is not
                // parsed again.
                if(!AppPrefs.getInstance(context)
                        .isThemeIndexed(callThemesConfig.index_filename)) {
                    themes = CallThemeIndexParser.parse(indexFile,callThemesConfig);
                    callThemeDao.saveThemes(themes);
                    AppPrefs.getInstance(context)
                            .setThemeIndexed(callThemesConfig.index_filename,true);
                }
            }
        } else {
            NbbLog.i("Displayed", "The RemoteConfig data is null");
        }
        // Cleared after both the config and no-config paths, so a later resume can try again.
        indexLoading = false;
    }

    private static CallThemesRepository instance;

    /**
     * Creates the single instance lazily; the first caller's context supplies the application
     * context.
     */
    public static CallThemesRepository getInstance(Context context) {
        if(instance == null) {
            instance = new CallThemesRepository(context);
        }
        return instance;
    }

    /**
     * Lists the themes directory, newest modification first, and builds a DOWNLOADED entry for
     * each non-empty file, keyed by its name without the extension. For example, abc.mp4 gives key
     * abc. Returns an empty map when the config is null or the directory cannot be listed.
     */
    public LinkedHashMap<String,CallThemeDetail> scanLocalThemes() {
        LinkedHashMap<String,CallThemeDetail> themes = new LinkedHashMap();
        if(callThemesConfig == null) {
            return themes;
        }
        File localThemesRootDir = new File(appThemeDir,callThemesConfig.themes_dir);
        File[] localThemes = localThemesRootDir.listFiles();
        if(localThemes == null) {
            localThemes = new File[]{};
        }
        // Newest files first
        Arrays.sort(localThemes,new Comparator<File>() {
            @Override
            public int compare(File o1,File o2) {
                return Long.compare(o2.lastModified(),o1.lastModified());
            }
        });
        for(File themeFile : localThemes) {
            if(themeFile.isDirectory()) continue;
            String path = themeFile.getAbsolutePath();
            Uri uri = Uri.fromFile(themeFile);
            String name = uri.getLastPathSegment();
            if(themeFile.length() > 0) {
                String extension = NbbFileUtils.getExtension(path);
                // Strips the extension so the key matches the theme ids used by buildThemeTabs and
                // deleteTheme.
                name = name.substring(0,name.length() - extension.length());
                File appThemeDir = NbbFileUtils.getAppSpecificTopDir(context);
                CallTheme dummyTheme = new CallTheme(name);
                CallThemeDetail theme = buildLocalTheme(dummyTheme, appThemeDir,true);
                themes.put(name,theme);
            }
        }
        return themes;
    }

    /**
     * Makes themeId the active theme and refreshes the contact-specific data before copying the
     * theme's bgm as a ringtone. The returned LiveData is handed to CallThemeBgmUtils to be
     * filled.
     */
    public LiveData<Boolean> downloadThemeStatus(String themeId) {
        final MutableLiveData<Boolean> downloadStatus = new MutableLiveData<>();
        ThemePrefs.getInstance(context).setActiveThemeId(themeId);
        CspDataSource.getInstance(context).refresh();
        CallThemeBgmUtils.copyBgmAsRingtone(
                context,themeId,downloadStatus);
        return downloadStatus;
    }

    /**
     * Only checks that the mp4 exists, so an empty file counts here even though scanLocalThemes
     * skips it.
     */
    public boolean isThemeDownloaded(String themeId) {
        if(callThemesConfig == null) return false;
        final String localThemeFilePath = callThemesConfig.themes_dir
                + themeId + ".mp4";
        File file = new File(NbbFileUtils.getAppSpecificTopDir(context),localThemeFilePath);
        return file.exists();
    }

    /**
     * Only themes found by scanLocalThemes can be deleted. It removes both the video at path and
     * the mp3 at downloadUrl, ignores the delete results, and rebuilds the tabs in every case.
     */
    public void deleteTheme(String themeId) {
        LinkedHashMap<String,CallThemeDetail> localThemes = scanLocalThemes();
        CallThemeDetail theme = localThemes.get(themeId);
        if(theme == null) {
            ToastMaker.makeText(context,R.string.item_not_exit,Toast.LENGTH_SHORT).show();
        } else {
            File themeFile = new File(theme.path);
            themeFile.delete();
            File playbackSoundFile = new File(theme.downloadUrl);
            playbackSoundFile.delete();
            ToastMaker.makeText(context,R.string.successfully_delete,Toast.LENGTH_SHORT).show();
        }
        refreshThemes();
    }

    /**
     * Looks the theme up in the last posted tab data, so it reports "IllegalStatus" until the
     * first tab map exists. Otherwise the id is marked as downloading, and the worker clears the
     * mark after the download call returns, whether it succeeded or failed.
     */
    public void downloadTheme(final String themeId,final DownloadListener listener) {
        CallThemeDetail theme = findThemeById(themeId);
        if(theme == null) {
            if(listener != null) {
                listener.onFailed("IllegalStatus");
            }
            return;
        }

        File themeFile = new File(theme.path);
        File playbackSoundFile = new File(theme.downloadUrl);
        // An existing file is reported at once, without running the bgm extraction in
        // DownloadCallback again.
        if(themeFile.exists()) {
            if(listener != null) {
                listener.onCompleteFile(themeFile);
            }
        } else {
            if(downloadingThemes.containsKey(themeId)) {
                if(listener != null) {
                    listener.onFailed("All ready started");
                }
                return;
            }
            downloadingThemes.put(themeId,theme);
            // setValue requires the main thread, so downloadTheme must be called there; the worker
            // thread uses postValue instead.
            downloadingLiveData.setValue(downloadingThemes);
            InputParameter param = new
                    InputParameter.Builder(callThemesConfig.baseUrl,theme.previewUrl,theme.path).build();
            Thread thread = new Thread(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                DownloadManager.downloadFileByWorkerThread(param,
                        new DownloadCallback(this,theme,listener,themeFile));
                downloadingThemes.remove(themeId);
                downloadingLiveData.postValue(downloadingThemes);
            });
            thread.start();
        }
    }

    /**
     * Returns the stored path for default and custom themes. For any other id it returns the
     * expected mp4 location whether or not the file exists, or an empty string when no config is
     * loaded.
     */
    public String getThemePath(String themeId) {
        if(CallThemeDefaults.isDefaultThemeId(themeId)) {
            return CallThemeDefaults.getInstance(context).defaultTheme.path;
        } else if(CustomThemeManager.isCustomThemeId(themeId)) {
            return customThemeManager.getTheme(themeId).path;
        } else {
            if(callThemesConfig == null) return "";
            final File appDir =
                    new File(appThemeDir,callThemesConfig.themes_dir);
            final File themeFile =
                    new File(appDir,themeId + ".mp4");
            return themeFile.getAbsolutePath();
        }
    }


    /**
     * Falls back to the default theme when the active id resolves to nothing, for example a
     * catalogue theme whose mp4 is not on disk.
     */
    public CallThemeDetail getSelectedTheme() {
        CallThemeDetail theme = getThemeByKey(ThemePrefs.getInstance(context).getActiveThemeId());
        if(theme != null) {
            return theme;
        }
        return CallThemeDefaults.getInstance(context).defaultTheme;
    }

    /**
     * Prefers the custom theme named by the active id, then the first custom theme in map order,
     * and finally a placeholder with a fixed custom id and empty strings.
     */
    public CallThemeDetail getSelectedCustomTheme() {
        synchronized(customThemesLock) {
            if(customThemes.size() == 0) {
                return  new CallThemeDetail("custom_theme_0000000000000001","","");
            }
            String selectedThemeId =
                    ThemePrefs.getInstance(context).getActiveThemeId();
            CallThemeDetail theme = customThemes.get(selectedThemeId);
            if(theme == null) {
                theme = customThemes.values().toArray(new CallThemeDetail[0])[0];
            }
            return theme;
        }
    }

    /**
     * Default and custom ids resolve directly; any other key resolves only if its mp4 exists, and
     * otherwise gives null.
     */
    public CallThemeDetail getThemeByKey(String sha256Key) {
        if(CallThemeDefaults.isDefaultThemeId(sha256Key)) {
            return CallThemeDefaults.getInstance(context).defaultTheme;
        } else if(CustomThemeManager.isCustomThemeId(sha256Key)) {
            return customThemeManager.getTheme(sha256Key);
        } else {
            if(isThemeDownloaded(sha256Key)) {
                CallTheme dummyTheme = new CallTheme(sha256Key);
                return buildLocalTheme(dummyTheme,appThemeDir,true);
            } else {
                return null;
            }
        }
    }

    /**
     * For non-default, non-custom ids, it searches the last posted "all" tab and then
     * "downloaded", ignoring case. The result is null before the first rebuild, and it carries
     * that rebuild's status.
     */
    public CallThemeDetail findThemeById(String id) {
        CallThemeDetail theme;

        if(CallThemeDefaults.isDefaultThemeId(id)) {
            theme = CallThemeDefaults.getInstance(context).defaultTheme;
        } else if(CustomThemeManager.isCustomThemeId(id)) {
            theme = customThemeManager.getTheme(id);
        } else {
            LinkedHashMap<String, CallThemeDetail[]> themesMap =
                    themesLiveData.getValue();
            if(themesMap == null) return null;
            CallThemeDetail[] allThemes =
                    themesMap.get("all");
            CallThemeDetail[] downloadedThemes =
                    themesMap.get("downloaded");
            theme = null;
            if(allThemes != null) {
                for(CallThemeDetail t : allThemes) {
                    if(id.equalsIgnoreCase(t.id)) {
                        theme = t;
                        break;
                    }
                }
            }
            if(theme == null && downloadedThemes != null) {
                for(CallThemeDetail t : downloadedThemes) {
                    if(id.equalsIgnoreCase(t.id)) {
                        theme = t;
                        break;
                    }
                }
            }
        }
        return theme;
    }
}
