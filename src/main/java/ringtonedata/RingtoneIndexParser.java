package ringtonedata;

import android.content.Context;

import com.dalberex.iosdialer.nbbringtone.NbbRingtone;
import com.dalberex.iosdialer.remoteconfig.NbbRingtoneConfig;
import com.dralevo.log.NbbLog;
import com.dralevo.streamdownload.InputParameter;
import com.dralevo.util.DownloadManager;
import com.dralevo.util.NbbFileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ringtone index named by the remote config (baseUrl + index_filename): a JSON array of
 * entries {"id": "...", "title": "...", "flags": n} (flags as NbbRingtone decodes them). The index
 * is fetched through DownloadManager into the app's top folder under the same relative path, once
 * per file name. Entries without an id or title are skipped; an index that cannot be fetched or
 * read gives an empty list.
 */
public class RingtoneIndexParser {

    /**
     * Gson fills these by field name; a missing "flags" stays 0.
     */
    private static class Entry {
        String id;
        String title;
        int flags;
    }

    /** Blocks while it downloads: call it off the main thread. */
    public static List<NbbRingtone> parse(Context context, NbbRingtoneConfig config) {
        File indexFile = new File(NbbFileUtils.getAppSpecificTopDir(context), config.index_filename);
        // A file already on disk is reused and never refreshed. Deleting it forces a new download.
        if (!indexFile.isFile()) {
            // Creates the parent folders of the relative path.
            NbbFileUtils.mkDirsFromPath(indexFile.getAbsolutePath());
            InputParameter param = new InputParameter.Builder(config.baseUrl,
                    config.baseUrl + config.index_filename, indexFile.getAbsolutePath()).build();
            // A null result means the download failed. The partial file is deleted so the next
            // call tries again.
            if (DownloadManager.downloadFileByWorkerThread(param, null) == null) {
                indexFile.delete();
                NbbLog.i("RingtoneIndexParser", "index download failed");
                return new ArrayList<>();
            }
        }
        try (Reader reader = Files.newBufferedReader(indexFile.toPath(), StandardCharsets.UTF_8)) {
            return parse(reader);
        } catch (IOException | JsonParseException e) {
            NbbLog.i("RingtoneIndexParser", "index unreadable: " + e);
            // The unreadable file is deleted so the next call downloads it afresh.
            indexFile.delete();
            return new ArrayList<>();
        }
    }

    public static List<NbbRingtone> parse(Reader reader) {
        List<NbbRingtone> ringtones = new ArrayList<>();
        // Empty input or a JSON null gives null, which becomes an empty list.
        Entry[] entries = new Gson().fromJson(reader, Entry[].class);
        if (entries == null) return ringtones;
        for (Entry entry : entries) {
            // An empty id is skipped, but an empty title is kept.
            if (entry == null || entry.id == null || entry.id.isEmpty() || entry.title == null) continue;
            ringtones.add(new NbbRingtone(entry.id, entry.title, entry.flags));
        }
        return ringtones;
    }
}
