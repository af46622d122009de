/*
 * Each test makes a call through TelecomCalls on a created CallService, then callScreen drains the
 * started intents to the CallActivity2 the service opened and builds it. Setup registers an
 * in-memory media store under MediaStore.AUTHORITY, a tone source for ShadowAudioRecord, the call
 * and recording permissions and a contact for the dialled number. Recording runs in real time on
 * other threads, so waitFor alternates idling the main looper with short sleeps until the recorder
 * or the store reaches the state expected. Teardown stops the recorder and waits for it to go idle
 * before destroying screens and the service and releasing CallManager.
 */
package com.dalberex.iosdialer.appui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.recording.RecordingPlayActivity;
import com.dalberex.iosdialer.service.CallRecordingAccessibilityService;
import com.dalberex.iosdialer.service.CallService;
import com.dralevo.audiorecorder.NbbAudioRecorder;
import com.dralevo.audiorecorder.lame.Mp3Frames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import app.databinding.CallActivityBinding;
import app.util2.SystemUtils;
import i5.TelecomCalls;
import k5.CallManager;

/**
 * Recording a call from the call screen: Telecom (TelecomCalls) hands CallService a call, CallService opens
 * CallActivity2, and its record button runs NbbAudioRecorder on the host's microphone (Robolectric's AudioRecord,
 * fed a tone here) into an MP3 in the media store, which RecordingPlayActivity then plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    private Application app;
    private MediaProvider media;
    private TelecomCalls telecom;
    /**
     * Kept so hangUp can destroy the service it created.
     */
    private org.robolectric.android.controller.ServiceController<CallService> service;
    /**
     * Every activity controller a test builds, so hangUp can take each down.
     */
    private final List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** The host's media store as far as the recorder uses it: audio rows with their files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A null path gives an in-memory database, so the rows live only as long as this provider
         * instance; each setup registers a new one.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * Set by phoneInACall right after the provider is registered; insert uses it to place each
         * row's file.
         */
        private File folder;

        @Override
        public boolean onCreate() {
            // _data holds the absolute path of the row's file, filled in by insert.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                    + " relative_path TEXT, mime_type TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A last segment of digits, as in an id URI ending in 42, selects that row by _id; the
            // caller's selection and sort order are then ignored.
            if (uri.getLastPathSegment().matches("\\d+")) {
                return db.query("audio", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id exists only once the row is inserted, hence the separate update: row 3
            // gets _data pointing at media/3.mp3.
            long id = db.insert("audio", null, values);
            ContentValues data = new ContentValues();
            data.put("_data", new File(folder, id + ".mp3").getAbsolutePath());
            db.update("audio", data, "_id=?", new String[]{String.valueOf(id)});
            // The returned URI ends in the id, which query's digit check recognises.
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named in the row's _data with the mode string parsed, so the recorder
            // writes to and the test reads from the same file.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File fileOf(Uri uri) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                // Returns null when no row matches.
                return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            }
        }

        /**
         * Counts every row regardless of URI, so a test can see whether a recording was kept.
         */
        int count() {
            try (Cursor cursor = db.query("audio", null, null, null, null, null, null)) {
                return cursor.getCount();
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the MP3 type.
            return "audio/mpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the URI's last segment as _id; the selection is ignored.
            return db.delete("audio", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Changes nothing and reports zero rows.
            return 0;
        }
    }

    /** The microphone: a 440 Hz tone, delivered in real time (4480 samples about every 100 ms). */
    private static final class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Running sample index across reads, so the sine carries on between blocks without a jump
         * in phase.
         */
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            try {
                // The sleep paces delivery like a live microphone; an interrupted read delivers
                // zero samples.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return 0;
            }
            // 4480 samples at 44100 Hz last about 101.6 ms, matching the 100 ms sleep.
            int count = Math.min(sizeInShorts, 4480);
            for (int i = 0; i < count; i++, sample++) {
                // Amplitude 12000 within the short range; sample n has phase 2π·440·n/44100, so
                // sample 0 is 0.
                audioData[offsetInShorts + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
            }
            return count;
        }
    }

    @Before
    public void phoneInACall() {
        app = RuntimeEnvironment.getApplication();
        // The call permissions cover CallService and the call screen; RECORD_AUDIO is needed for
        // the recorder.
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Registered under the media store authority, so content resolver calls to MediaStore URIs
        // reach this provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        media.folder = new File(app.getFilesDir(), "media");
        media.folder.mkdirs();
        // Robolectric's AudioRecord now reads the tone instead of silence.
        ShadowAudioRecord.setSource(new ToneMicrophone());
        // The dialled number belongs to a contact, so the call screen gets a name, which
        // callScreen waits for.
        TestContactsProvider.register().addContact(7, "Alice", false, List.of("5551234"), List.of());
        // Created only, not started; TelecomCalls drives it directly.
        service = Robolectric.buildService(CallService.class).create();
        telecom = new TelecomCalls(service.get());
    }

    @After
    public void hangUp() {
        // Stopping first and waiting for idle lets the recorder's thread finish its file before
        // the screens and service are destroyed.
        NbbAudioRecorder.getInstance(app).stopRecording();
        waitFor(() -> NbbAudioRecorder.getInstance(app).isIdle());
        // Screens left open would hear later tests' calls and night-mode changes.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        // CallManager is a process-wide singleton, so it is released to keep calls from carrying
        // into the next test.
        CallManager.getInstance().release();
        ShadowAudioRecord.clearSource();
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock budget; the loop throws AssertionError once it passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Runs work posted to the main thread, then the sleep gives background threads time to
            // advance.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void enableRecordingAccessibilityService() {
        // Lists CallRecordingAccessibilityService as enabled in secure settings; without it the
        // record rows stay hidden, as the third test checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CallRecordingAccessibilityService.class).flattenToString());
    }

    /** The call screen CallService opened for the call, built the way Android starts it. */
    private ActivityController<CallActivity2> callScreen() {
        Intent started;
        // Pops started intents, skipping any other activity, until CallActivity2; the assertion
        // fails if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedActivity();
            assertNotNull("CallService opened no call screen", started);
        } while (!started.getComponent().getClassName().equals(CallActivity2.class.getName()));
        // setup runs create, start and resume, as a real launch would.
        ActivityController<CallActivity2> controller = Robolectric.buildActivity(CallActivity2.class, started).setup();
        screens.add(controller);
        // The screen's one-second tick brings its controls up to date; the caller's name comes from the contacts.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> binding(controller.get()).callDetailLayout.callNameText.length() > 0);
        return controller;
    }

    private static CallActivityBinding binding(CallActivity2 activity) {
        // The binding is a private field, read by reflection.
        return ReflectionHelpers.getField(activity, "binding");
    }

    private Intent nextStarted(Class<?> type) {
        Intent started;
        // Consumes intents up to and including the first match; skipped ones are lost. Returns
        // null once the queue is empty.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(type.getName())) return started;
        }
        return null;
    }

    @Test
    public void recordButtonRecordsTheCallToAnMp3ThatThePlayerPlays() throws Exception {
        enableRecordingAccessibilityService();
        // A dialling call that connect then marks answered.
        Call call = telecom.addCall(Call.STATE_DIALING, "5551234", 0);
        telecom.connect(call, System.currentTimeMillis());
        CallActivity2 activity = callScreen().get();
        CallActivityBinding binding = binding(activity);
        // An answered call: the record button of the connected-call row shows and is live.
        assertEquals(View.VISIBLE, binding.relRecordingMultiCallActive.getVisibility());
        assertTrue(binding.callActionRecordingMultiCallActive.isClickable());

        binding.callActionRecordingMultiCallActive.performClick();
        // The recorder starts on its own thread, hence waiting instead of asserting at once.
        waitFor(() -> NbbAudioRecorder.getInstance(app).isRecording());
        // Advances the looper one second so the row's label switches to the recording text.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.recording_enable), binding.recordingTextMultiCallActive.getText().toString());

        // Real time: at about 100 ms per block the tone source delivers roughly fifteen blocks,
        // enough for the one-second minimum below.
        Thread.sleep(1500);
        binding.callActionRecordingMultiCallActive.performClick();
        // A one-element array, so the lambda can hand back the intent it found.
        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = nextStarted(RecordingPlayActivity.class)) != null);

        // The player intent carries the media store URI of the new recording.
        Uri uri = player[0].getParcelableExtra("uri");
        File file = media.fileOf(uri);
        byte[] mp3;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            mp3 = in.readAllBytes();
        }
        // MPEG-1 Layer III frame header: sync, 32 kbit/s, 44.1 kHz, mono.
        assertEquals(0xff, mp3[0] & 0xff);
        assertEquals(0xfb, mp3[1] & 0xff);
        assertEquals(0x10, mp3[2] & 0xfc);
        assertEquals(0xc0, mp3[3] & 0xc0);
        // The recorder drops the block it encodes while the stop lands (it writes only while RECORDING), so the
        // stream may break once near its end; a player resyncs there.
        // The encoder's flush pads the last samples with silence: the final frame or two may code nothing.
        List<Mp3Frames.Frame> frames = Mp3Frames.read(mp3, true);
        // Counts at most two trailing frames with no coded bits.
        int silentTail = 0;
        while (silentTail < 2 && frames.get(frames.size() - 1 - silentTail).codedBits == 0) {
            silentTail++;
        }
        int framed = 0;
        for (int i = 0; i < frames.size(); i++) {
            Mp3Frames.Frame frame = frames.get(i);
            framed += frame.length;
            // Every frame must be mono at 44100 Hz and carry coded bits, unless it lies in the
            // silent tail.
            assertTrue(frame.mono && frame.sampleRate == 44100 && (frame.codedBits > 0 || i >= frames.size() - silentTail));
        }
        // Frames must cover over 95% of the bytes: a 10,000-byte file needs more than 9,500 bytes
        // of frames. This leaves room for the break near the end.
        assertTrue(framed > mp3.length * 0.95);
        int millis = Mp3Frames.durationMillis(frames);
        // Between one and ten seconds: the 1.5-second sleep plus the waits around it.
        assertTrue("recorded " + millis + " ms", millis >= 1000 && millis < 10000);
        assertTrue(file.getName(), file.isFile());
        String name = binding.callDetailLayout.callNameText.getText().toString();
        // The player receives the same name the call screen showed.
        assertEquals(name, player[0].getStringExtra("displayName"));

        // The host's player knows the file's length; RecordingPlayActivity shows it and plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ActivityController<RecordingPlayActivity> playScreen = Robolectric.buildActivity(RecordingPlayActivity.class, player[0]).setup();
        screens.add(playScreen);
        RecordingPlayActivity playActivity = playScreen.get();
        // The activity's private player, read by reflection.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(playActivity, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        // Duration shown in whole seconds: 2345 ms becomes 2, formatted as 00:02.
        assertEquals(DateUtils.formatElapsedTime(millis / 1000),
                ((TextView) playActivity.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(name, ((TextView) playActivity.findViewById(R.id.tv_display_name)).getText().toString());
    }

    @Test
    public void hangingUpStopsTheRecordingAndKeepsItInTheMediaStore() {
        enableRecordingAccessibilityService();
        // A ringing call that connect answers.
        Call call = telecom.addCall(Call.STATE_RINGING, "5551234", 0);
        telecom.connect(call, System.currentTimeMillis());
        CallActivity2 activity = callScreen().get();
        binding(activity).callActionRecordingMultiCallActive.performClick();
        waitFor(() -> NbbAudioRecorder.getInstance(app).isRecording());

        // The remote side hangs up with no second tap on record.
        telecom.disconnect(call, DisconnectCause.REMOTE);

        // The recording is kept: one row in the store once the hang-up has stopped the recorder.
        waitFor(() -> media.count() == 1);
        assertTrue(NbbAudioRecorder.getInstance(app).isIdle());
    }

    @Test
    public void withoutTheAccessibilityServiceTheRecordButtonsStayHidden() {
        // Accessibility service left disabled, unlike the other tests.
        Call call = telecom.addCall(Call.STATE_DIALING, "5551234", 0);
        telecom.connect(call, System.currentTimeMillis());
        CallActivityBinding binding = binding(callScreen().get());

        assertEquals(View.GONE, binding.relRecording.getVisibility());
        assertEquals(View.GONE, binding.relRecordingMultiCallActive.getVisibility());
    }

    @Test
    public void aCallNotYetAnsweredCannotBeRecorded() {
        enableRecordingAccessibilityService();
        // Never connected, so the call stays dialling.
        telecom.addCall(Call.STATE_DIALING, "5551234", 0);
        CallActivityBinding binding = binding(callScreen().get());
        // The dialling row's record button shows, dimmed; a tap starts nothing.
        assertEquals(View.VISIBLE, binding.relRecording.getVisibility());
        assertFalse(binding.callActionRecording.isClickable());

        // callOnClick invokes the listener directly, so this checks that the handler itself
        // refuses, not only the view's clickable flag.
        binding.callActionRecording.callOnClick();

        assertTrue(NbbAudioRecorder.getInstance(app).isIdle());
        // No recording was saved, so no player was started.
        assertNull(nextStarted(RecordingPlayActivity.class));
    }
}
