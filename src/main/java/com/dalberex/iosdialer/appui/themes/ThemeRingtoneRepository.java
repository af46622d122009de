/*
 * Builds the ringtone lists shown when picking a call-theme ringtone, and writes the chosen
 * ringtone to the theme's audio path. One process-wide instance wraps NbbRingtoneRepository,
 * copies its visible list and its ringtone map into arrays, and puts two fixed entries, the
 * default system item and the raw-audio item, at the top of the searchable list. Each change to
 * the loaded data, the keyword or the selection re-posts the current keyword, and refreshSearch
 * then rebuilds both searchResults and ringtoneList from the shared arrays and selection state.
 * Writing runs on a new thread and reports its outcome through a LiveData.
 */
package com.dalberex.iosdialer.appui.themes;

import android.content.Context;
import android.os.Process;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.util2.TextHelper;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.ringtones.NbbRingtoneRepository;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.nbbringtone.NbbRingtone;
import com.selbetix.bzmedia.BZMedia;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import model.Ringtone;

public class ThemeRingtoneRepository {
    /**
     * Application context, taken from whatever context first creates the singleton.
     */
    private final Context appContext;
    private static ThemeRingtoneRepository instance = null;
    private NbbRingtoneRepository ringtoneRepository;
    /**
     * Snapshots filled by the load callbacks; both start empty, so the list builders produce no
     * ringtone rows before the first load.
     */
    private Ringtone[] ringtones = new Ringtone[0];
    private Ringtone[] mappedRingtones = new Ringtone[0];

    /**
     * Shared selection state: search marks the selected id only while it is not playing,
     * buildRingtoneItems only while it is playing.
     */
    private String selectedId = "";
    private boolean selectedPlaying = false;

    /**
     * Starts with no value, so refreshSearch returns early and neither list is published until
     * setSearchKeyword is called with a non-null keyword.
     */
    private final MutableLiveData<String> searchKeyword = new MutableLiveData<>();
    private MediatorLiveData<RingtoneItem[]> searchResults = new MediatorLiveData<>();
    private MediatorLiveData<RingtoneItem[]> ringtoneList = new MediatorLiveData<>();

    private final NbbRingtone defaultSystemRingtone;
    public final Ringtone defaultSystemItem;
    private final NbbRingtone rawAudioRingtone;
    public final Ringtone rawAudioItem;

    /**
     * Adds the wrapped repository's observer to the same lifecycle once the owner is created, so
     * registering this one observer is enough.
     */
    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            owner.getLifecycle().addObserver(ringtoneRepository.lifecycleObserver);
        }
    };

    /**
     * Lazily creates the single instance; later calls ignore the context they pass.
     */
    public static ThemeRingtoneRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeRingtoneRepository(context);
        }
        return instance;
    }

    private ThemeRingtoneRepository(Context context) {
        appContext = context.getApplicationContext();
        ringtoneRepository = NbbRingtoneRepository.getInstance(appContext);

        defaultSystemRingtone = new NbbRingtone("0",
                appContext.getString(R.string.default_system_ringtone),
                26);
        // The fixed ids of these two items are what findRingtoneById, getRingtoneIndex, canDelete,
        // search and writeRingtoneFileAsync compare against.
        defaultSystemItem = new Ringtone("0000000000000000", defaultSystemRingtone, -1);

        rawAudioRingtone = new NbbRingtone("0",
                appContext.getString(R.string.raw_audio_in_video),
                26);
        rawAudioItem = new Ringtone("0000000000000001", rawAudioRingtone, -1);

        // Both callbacks only store arrays; the lists are rebuilt through searchKeyword, itself a
        // source of searchResults, so the updates flow only while searchResults has an active
        // observer.
        ringtoneList.addSource(ringtoneRepository.getVisibleRingtones(), this::onRingtonesLoaded);
        searchResults.addSource(ringtoneRepository.getRingtoneMap(), this::onMappedRingtonesLoaded);
        searchResults.addSource(searchKeyword, this::refreshSearch);
    }

    private void onRingtonesLoaded(List<Ringtone> ringtones) {
        if (ringtones == null) return;
        this.ringtones = ringtones.toArray(new Ringtone[0]);
        // Setting the keyword to its own value re-runs refreshSearch with the new arrays.
        searchKeyword.setValue(searchKeyword.getValue());
    }

    private void onMappedRingtonesLoaded(LinkedHashMap<String, Ringtone> ringtones) {
        if (ringtones == null) return;
        this.mappedRingtones = ringtones.values().toArray(new Ringtone[0]);
        searchKeyword.setValue(searchKeyword.getValue());
    }

    /**
     * Rebuilds both outputs together, so a keyword, selection or data change refreshes
     * searchResults and ringtoneList at once.
     */
    private void refreshSearch(String keyword) {
        if (keyword == null) return;

        List<RingtoneItem> searchResultList = search(keyword);
        this.searchResults.setValue(searchResultList.toArray(new RingtoneItem[0]));

        List<RingtoneItem> ringtoneListValues = buildRingtoneItems();
        this.ringtoneList.setValue(ringtoneListValues.toArray(new RingtoneItem[0]));
    }

    public void clearSelection() {
        selectedId = "";
        selectedPlaying = false;
    }

    /**
     * Ids are compared case-insensitively; any other id is looked up in the wrapped repository.
     */
    public Ringtone findRingtoneById(String ringtoneId) {
        boolean defaultRingtone = ringtoneId.equalsIgnoreCase("0000000000000000");
        boolean rawAudioRingtone = ringtoneId.equalsIgnoreCase("0000000000000001");

        if (defaultRingtone) {
            return defaultSystemItem;
        } else if (rawAudioRingtone) {
            return rawAudioItem;
        } else {
            return ringtoneRepository.getRingtone(ringtoneId);
        }
    }

    /**
     * The two fixed items report 0; any other ringtone gets the wrapped repository's state value.
     */
    public int getRingtoneIndex(Ringtone ringtone) {
        String ringtoneId = ringtone.id;
        boolean nbbMetaRingtone = ringtoneId.equalsIgnoreCase("0000000000000000")
                || ringtoneId.equalsIgnoreCase("0000000000000001");

        if (nbbMetaRingtone) {
            return 0;
        } else {
            return ringtoneRepository.getRingtoneState(ringtone);
        }
    }

    /**
     * The two fixed items return false; any other ringtone returns the wrapped repository's
     * isPremiumLocked result.
     */
    public boolean canDelete(Ringtone ringtone) {
        String ringtoneId = ringtone.id;
        boolean defaultRingtone = ringtoneId.equalsIgnoreCase("0000000000000000");
        boolean rawAudioRingtone = ringtoneId.equalsIgnoreCase("0000000000000001");
        if (defaultRingtone) {
            return false;
        } else if (rawAudioRingtone) {
            return false;
        } else {
            return ringtoneRepository.isPremiumLocked(ringtone);
        }
    }

    /**
     * Re-posting the keyword redraws both lists with the new selection flags.
     */
    public void setSelectedRingtone(String id, boolean playing) {
        this.selectedId = id;
        this.selectedPlaying = playing;

        searchKeyword.setValue(searchKeyword.getValue());
    }

    /**
     * The theme is looked up on the calling thread before the worker starts; the returned LiveData
     * gets one value posted from that worker.
     */
    public LiveData<Boolean> writeRingtoneFileAsync(String themeId, String ringtoneId) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();

        boolean needExtractWavFile = ringtoneId.equalsIgnoreCase("0000000000000000");
        boolean needExtractMp3File = ringtoneId.equalsIgnoreCase("0000000000000001");
        CallThemeDetail themeDetail = CallThemesRepository.getInstance(appContext).findThemeById(themeId);
        Runnable runnable = () -> writeRingtoneFile(
                themeDetail,
                result,
                needExtractWavFile,
                needExtractMp3File,
                themeId,
                ringtoneId);
        new Thread(runnable).start();
        return result;
    }

    private void writeRingtoneFile(CallThemeDetail theme,
                                   MutableLiveData<Boolean> result,
                                   boolean needExtractWavFile,
                                   boolean needExtractMp3File,
                                   String themeId,
                                   String ringtoneId) {
        // Runs the file work at background priority so it competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A missing theme posts false without touching any file.
        if (theme == null) {
            result.postValue(false);
            return;
        }

        // For the default-system id the file at theme.downloadUrl is deleted and the delete result
        // is only logged; true is posted afterwards either way.
        if (needExtractWavFile) {
            NbbLog.i("ChooseRingtone", "Need to delete the bgm file: "
                    + new File(theme.downloadUrl).delete()
            );
        } else {
            // For the raw-audio id with a non-empty theme.name, audio is separated from theme.name
            // into theme.downloadUrl after the directories for that path are made.
            if (needExtractMp3File && theme.name != null && !theme.name.isEmpty()) {
                NbbFileUtils.mkDirsFromPath(theme.downloadUrl);
                long start = System.currentTimeMillis();

                // Extraction runs only on ARM; otherwise only a log line is written, and in both
                // cases the return code is just logged and true is posted.
                if (NbbUtils.isRunningOnArmChip()) {
                    int ret = BZMedia.separateAudioStream(theme.name, theme.downloadUrl);
                    long duration = System.currentTimeMillis() - start;

                    NbbLog.i(themeId + " time cost=" + duration
                            + " ret=" + ret
                    );
                } else {
                    NbbLog.i("In emulator, cannot extract mp3 from video");
                }
            } else {
                // Reached for any other id, and also for the raw-audio id when theme.name is null
                // or empty.
                Ringtone ringtone = ringtoneRepository.getRingtone(ringtoneId);

                // The copy goes ahead if the ringtone is marked downloaded or the repository has a
                // file for the id; only when neither holds is false posted.
                if (ringtoneRepository.isDownloaded(ringtone)
                        || ringtoneRepository.getRingtoneFile(ringtoneId) != null) {
                    final File src = ringtoneRepository.getLocalFile(ringtone);
                    // A local file that is not a regular file is skipped without copying, and true
                    // is still posted.
                    if (src.isFile()) {
                        NbbFileUtils.nbbCopyFile(appContext, src, theme.downloadUrl);
                    }
                } else {
                    result.postValue(false);
                    return;
                }
            }
        }

        result.postValue(true);
    }

    public void deleteRingtone(String ringtoneId) {
        ringtoneRepository.addRecent(ringtoneId);
    }

    public String getRingtoneTitle(String ringtoneId) {
        return ringtoneRepository.getCategoryTitle(ringtoneId);
    }

    /**
     * Builds the search list: default system item first, raw-audio item second, a header entry
     * third, then mapped ringtones in the map's iteration order. Only the first word extracted
     * from the keyword is used, matched as a lowercase substring of the lowercased title; with no
     * words, every mapped ringtone is listed.
     */
    private List<RingtoneItem> search(String searchKeyword) {
        if (searchKeyword == null || searchKeyword.isEmpty()) {
            searchKeyword = "";
        }

        final List<RingtoneItem> result = new LinkedList<>();

        // Always be the first item
        if (selectedId.equalsIgnoreCase("0000000000000000")) {
            result.add(new RingtoneItem(defaultSystemItem, true));
        } else {
            result.add(new RingtoneItem(defaultSystemItem, false));
        }

        // Always be the second item
        if (selectedId.equalsIgnoreCase("0000000000000001")) {
            result.add(new RingtoneItem(rawAudioItem, true));
        } else {
            result.add(new RingtoneItem(rawAudioItem, false));
        }

        // A marker entry with a fixed id that separates the fixed items from the mapped ringtones;
        // it is never marked selected.
        result.add(new RingtoneItem(
                new Ringtone("id_nbb_ringtone_header_line"), false)
        );

        final String[] arr = TextHelper.extractUniqueWords(searchKeyword);

        // Match case-insensitively
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].toLowerCase();
        }

        for (Ringtone ringtone : this.mappedRingtones) {
            // The selected ringtone is kept and marked even when its title does not match, but
            // only while it is not playing.
            if (selectedId.equalsIgnoreCase(ringtone.id) && !selectedPlaying) {
                result.add(new RingtoneItem(ringtone, true));
            } else {
                final String title = ringtone.title.toLowerCase();
                if (arr.length == 0 || title.contains(arr[0])) {
                    result.add(new RingtoneItem(ringtone, false));
                }
            }
        }

        return result;
    }

    /**
     * Lists every visible ringtone in loaded order with no keyword filter; an item is marked only
     * when it has the selected id and is playing.
     */
    private List<RingtoneItem> buildRingtoneItems() {
        final List<RingtoneItem> result = new LinkedList<>();

        for (Ringtone ringtone : this.ringtones) {
            if (selectedId.equalsIgnoreCase(ringtone.id) && selectedPlaying) {
                result.add(new RingtoneItem(ringtone, true));
            } else {
                result.add(new RingtoneItem(ringtone, false));
            }
        }

        return result;
    }

    public LiveData<RingtoneItem[]> getSearchResults() {
        return searchResults;
    }

    public LiveData<RingtoneItem[]> getRingtoneList() {
        return ringtoneList;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword.setValue(keyword);
    }

    /**
     * Pairs a ringtone with the selected flag the list builders computed for it.
     */
    public static class RingtoneItem {
        public boolean selected;
        public Ringtone ringtone;

        public RingtoneItem(Ringtone ringtone, boolean selected) {
            this.ringtone = ringtone;
            this.selected = selected;
        }
    }
}
