/*
 * Records microphone audio as MP3 through a native encoder and saves the result to the media
 * store, reporting the outcome through LiveData. startRecording checks the state, builds an
 * AudioRecord, marks the recorder busy and RECORDING, then passes the AudioRecord to a worker
 * thread running recordAndSave. That worker reads PCM chunks, encodes them, writes them to a temp
 * file, renames the file and copies it into the media store, then posts the Uri or null.
 * pauseRecording, resumeRecording and stopRecording only change the volatile state that the worker
 * loop polls, so they take effect on its next pass. _generateTestingRecordingItems follows the
 * same path through recordCopiesAndSave, which stops by itself after about two seconds and saves
 * one file under several random names.
 */
package com.dralevo.audiorecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dralevo.audiorecorder.lame.Encoder;
import com.dralevo.log.NbbLog;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NbbAudioRecorder {
    /**
     * IDLE ends the worker loop. PAUSED keeps the AudioRecord reading and encoding but drops the
     * encoded bytes, so paused audio never reaches the file. RECORDING writes those bytes.
     */
    public enum RecordingState {
        IDLE,
        PAUSED,//短暂暂停,还在运行AudioRecorder
        RECORDING,
    }

    // 采样率
    private static final int SAMPLING_RATE = 44100;
    // 每次读取的样本数
    private static final int FRAME_SIZE = 73728;

    /**
     * Volatile because calls on the caller's thread write it while the worker loop reads it on
     * every pass. A change is seen on the next pass, which can be up to one full read of
     * FRAME_SIZE samples later (73728 samples, about 1.67 s at 44100 Hz).
     */
    private volatile RecordingState state = RecordingState.IDLE;
    // True from startRecording until its thread has posted the result. Guarded by this.
    private boolean busy;

    /**
     * Holds the application context, since the singleton outlives any Activity that calls
     * getInstance.
     */
    private final Context context;
    /**
     * Read by the worker loops, which poll it for the speakerphone state.
     */
    AudioManager audioManager;

    // 单例模式（Singleton）
    private static NbbAudioRecorder instance;

    // private构造函数
    private NbbAudioRecorder(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Loads the native mp3lame library on every call before returning the shared recorder. If the
     * library can't be loaded, the process is ended, so callers never actually receive the null.
     */
    public static NbbAudioRecorder getInstance(Context context) {
        try {
            System.loadLibrary("mp3lame");
        } catch (UnsatisfiedLinkError e) {
            System.exit(0); // 立即退出当前进程
            return null;
        }
        // Created lazily on the first call, and later calls ignore their context argument.
        if (instance == null) {
            instance = new NbbAudioRecorder(context);
        }
        return instance;
    }

    /**
     * Builds a name of the form <short US date-time>-<name or phone
     * number>-<incoming|outgoing>.mp3, with invalid file-name characters filtered out of the
     * parts.
     */
    private String generateFileName() {
        // 获取当前的日期和时间
// 创建 Date 对象并获取当前日期和时间
        Date date = new Date();

// 获取美国本地化的 DateFormat 对象
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);

// 获取當前的日期和時間
        String formattedDateTime = df.format(date);

// 去除非法字符
        formattedDateTime = NbbUtils.filterOutInvalidCharInFileName(formattedDateTime);

// 生成隨機名字
        String randomName = NbbUtils.popFirstNameArray[new Random().nextInt(NbbUtils.popFirstNameArray.length)];

// 生成隨機電話號碼格式: +1 NNNNN NNNN
        String randomPhoneNumber = "+1 " + (new Random().nextInt(10000) + 10000) + " " + (new Random().nextInt(1000) + 1000);
        // 随机生成 "incoming" 或 "outgoing"
        String incomingOrOutgoing = new Random().nextInt(2) == 0 ? "incoming" : "outgoing";

// 去除非法字符
        randomName = NbbUtils.filterOutInvalidCharInFileName(randomName);
        // 随机决定是否不使用名字
        if (new Random().nextInt(2) == 0) {
            // Half of the time the name is dropped, so the next step falls back to the phone
            // number. Its two parts range from 10000 to 19999 and from 1000 to 1999, for example
            // +1 12345 1234.
            randomName = "";
        }

// 检查随机字符串是否为空
        String nameOrNumber = randomName.length() == 0 ? NbbUtils.filterOutInvalidCharInFileName(randomPhoneNumber) : randomName;

// 组合成目标格式
        String fileName = formattedDateTime + "-" + nameOrNumber + "-" + incomingOrOutgoing + ".mp3";

        return fileName;
    }

    /**
     * Runs on the worker thread started by startRecording and takes over audioRecord[0] from here
     * on. It starts the AudioRecord, loops while the state is RECORDING or PAUSED, then stops,
     * releases and clears it before posting a Uri or null to saveFileUri.
     */
    private void recordAndSave(AudioRecord[] audioRecord, String appTempName, String fileName, MutableLiveData<Uri> saveFileUri) {
        // Cleared only by an exception in the capture block. It decides between renaming and
        // saving the temp file, or deleting it.
        boolean isExecuteSuccess = true;

        // Both workers use the same fixed temp.tmp and nbb_audio.mp3 in this directory, so these
        // files are reused by every recording.
        File saveDir = new File(NbbFileUtils.getAppSpecificTopDir(context), "audio_record/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File appTempFile = new File(saveDir, "temp.tmp");
        File appTempFileNewName = new File(saveDir, "nbb_audio.mp3");

        // Holds FRAME_SIZE 16-bit samples per read. The MP3 buffer below is sized as 1.25 ×
        // samples + 7200, which is 92160 + 7200 = 99360 bytes, so the output of one encode call
        // fits.
        short[] short_buffer = new short[FRAME_SIZE];
        final double MP3_RATIO = 1.25;
        int BBUFFER_SIZE = (int) (MP3_RATIO * short_buffer.length) + 7200;
        byte[] mp3_buffer = new byte[BBUFFER_SIZE];
        Encoder encoder = new Encoder.Builder(SAMPLING_RATE, 1, SAMPLING_RATE, 32).quality(7).create();

        // The stream is closed when this block ends, which comes before the rename below, so the
        // renamed file is complete.
        try (FileOutputStream fileOutputStream = new FileOutputStream(appTempFile)) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            audioRecord[0].startRecording();
            startTime = System.currentTimeMillis();
            Date timeOfAudioState = new Date();
            // The speakerphone state is cached and refreshed at most every two seconds instead of
            // being queried for every chunk.
            boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            while (state == RecordingState.RECORDING || state == RecordingState.PAUSED) {
                //每两秒刷新一次免提状态
                if (((new Date()).getTime() - timeOfAudioState.getTime()) / 1000f > 2.0) {
                    isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                    timeOfAudioState = new Date();
                }
                // Reading into a short[] returns a count of samples, not bytes. A negative value
                // is an error code and ends the loop, and zero just retries.
                int bytes_read = audioRecord[0].read(short_buffer, 0, short_buffer.length);
                if (bytes_read < 0) {
                    break;
                } else if (bytes_read == 0) {
                    continue;
                }
                // Trims the count down to a multiple of 160 samples, for example 1000 becomes 960.
                // The 40 tail samples are not encoded.
                if (bytes_read % 160 != 0) {
                    bytes_read = bytes_read - bytes_read % 160;
                }
                // With the speakerphone on, every chunk is encoded. Otherwise a chunk is encoded
                // only when cherinboVOEProcess returns a non-negative value, and other chunks are
                // skipped.
                if (isSpeakerphoneOn || encoder.cherinboVOEProcess(short_buffer, bytes_read, 0) >= 0) {
                    int bytes_encoded = encoder.encode(short_buffer, short_buffer, bytes_read, mp3_buffer);
                    // A negative result breaks out of the loop without clearing isExecuteSuccess,
                    // so the part written so far is still flushed and saved.
                    if (bytes_encoded < 0) {
                        break;
                    } else if (bytes_encoded == 0) {
                        continue;
                    }
                    // While PAUSED, the chunk has been read and encoded but is not written, so the
                    // paused stretch is left out of the file.
                    if (state == RecordingState.RECORDING)
                        fileOutputStream.write(mp3_buffer, 0, bytes_encoded);
                }
            }
            //在关闭fileOutputStream,前完成
            int final_mp3_bytes_encoded = encoder.flush(mp3_buffer);
            // The flush also runs after a break, so data still held by the encoder is written out.
            if (final_mp3_bytes_encoded > 0)
                fileOutputStream.write(mp3_buffer, 0, final_mp3_bytes_encoded);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Covers a failing startRecording on the AudioRecord as well as write errors. In that
            // case the temp file is deleted below.
            NbbLog.i("Record process wrong: " + e);
            isExecuteSuccess = false;
        } finally {
            endTime = System.currentTimeMillis();
            // Runs on success and on failure alike. The slot is set to null because the holder
            // array is shared with the lambda in startRecording.
            audioRecord[0].stop();
            audioRecord[0].release();
            audioRecord[0] = null;
        }

        if (isExecuteSuccess) {
            // The renamed nbb_audio.mp3 is the file passed to MediaStoreUtils, together with
            // appTempName and the caller's fileName. A null Uri is reported as null, like the
            // other failures.
            if (appTempFile.renameTo(appTempFileNewName)) {
                Uri audioUri;
                audioUri = MediaStoreUtils.saveAudioToMediaStore(context, appTempFileNewName, appTempName, fileName, false);

                if (audioUri != null) {
                    saveFileUri.postValue(audioUri);
                } else {
                    NbbLog.i("startRecording failed: RESULT_FAILED_IN_COPY_TO_MEDIA_STORE");
                    saveFileUri.postValue(null);
                }
            } else {
                NbbLog.i("startRecording failed: RESULT_RENAME_FAILURE");
                saveFileUri.postValue(null); // 发射null失败
            }
        } else {
            appTempFile.delete();
            NbbLog.i("startRecording failed: RESULT_FAILED_IN_RECORDING");
            saveFileUri.postValue(null); // 发射null失败
        }

        // The state goes back to IDLE only after the result has been posted. Until then a new
        // startRecording is refused, even if stopRecording was called earlier.
        synchronized (this) {
            // busy is cleared under the same lock that startRecording checks, so a new start can't
            // slip in between these two assignments.
            state = RecordingState.IDLE;
            busy = false;
        }
    }

    //simulate recording copies
    private void recordCopiesAndSave(AudioRecord[] audioRecord, int howManyCopies, String appTempName, MutableLiveData<List<Uri>> saveFilesUri) {
        // Same pipeline as recordAndSave, except that this method sets RECORDING itself, ends
        // after about two seconds, and saves the one recorded file under several generated names.
        boolean isExecuteSuccess = true;

        File saveDir = new File(NbbFileUtils.getAppSpecificTopDir(context), "audio_record/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File appTempFile = new File(saveDir, "temp.tmp");
        File appTempFileNewName = new File(saveDir, "nbb_audio.mp3");

        short[] short_buffer = new short[FRAME_SIZE];
        final double MP3_RATIO = 1.25;
        int BBUFFER_SIZE = (int) (MP3_RATIO * short_buffer.length) + 7200;
        byte[] mp3_buffer = new byte[BBUFFER_SIZE];
        Encoder encoder = new Encoder.Builder(SAMPLING_RATE, 1, SAMPLING_RATE, 32).quality(7).create();

        try (FileOutputStream fileOutputStream = new FileOutputStream(appTempFile)) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            audioRecord[0].startRecording();
            startTime = System.currentTimeMillis();
            // Set here on the worker thread, so the state stays IDLE until the AudioRecord has
            // started.
            state = RecordingState.RECORDING;
            Date timeOfAudioState = new Date();
            boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            while (state == RecordingState.RECORDING || state == RecordingState.PAUSED) {
                //两秒后刷新免提状态并结束录制
                if (((new Date()).getTime() - timeOfAudioState.getTime()) / 1000f > 2.0) {
                    isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                    timeOfAudioState = new Date();
                    // Once more than two seconds have passed, the state becomes IDLE, which ends
                    // the loop. The chunk read in that same pass is encoded but not written. If
                    // each read blocks for a full buffer of about 1.67 s, the check first passes
                    // on the third pass, so two chunks (about 3.3 s) reach the file.
                    state = RecordingState.IDLE;
                }
                int bytes_read = audioRecord[0].read(short_buffer, 0, short_buffer.length);
                if (bytes_read < 0) {
                    break;
                } else if (bytes_read == 0) {
                    continue;
                }
                if (bytes_read % 160 != 0) {
                    bytes_read = bytes_read - bytes_read % 160;
                }
                if (isSpeakerphoneOn || encoder.cherinboVOEProcess(short_buffer, bytes_read, 0) >= 0) {
                    int bytes_encoded = encoder.encode(short_buffer, short_buffer, bytes_read, mp3_buffer);
                    if (bytes_encoded < 0) {
                        break;
                    } else if (bytes_encoded == 0) {
                        continue;
                    }
                    if (state == RecordingState.RECORDING)
                        fileOutputStream.write(mp3_buffer, 0, bytes_encoded);
                }
            }
            //在关闭fileOutputStream,前完成
            int final_mp3_bytes_encoded = encoder.flush(mp3_buffer);
            if (final_mp3_bytes_encoded > 0)
                fileOutputStream.write(mp3_buffer, 0, final_mp3_bytes_encoded);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            NbbLog.i("Record process wrong: " + e);
            isExecuteSuccess = false;
        } finally {
            endTime = System.currentTimeMillis();
            audioRecord[0].stop();
            audioRecord[0].release();
            audioRecord[0] = null;
        }

        if (isExecuteSuccess) {
            if (appTempFile.renameTo(appTempFileNewName)) {

                List<Uri> audioUriArray = null;
                // Each copy gets a fresh generateFileName result but the same source file. The
                // list stays null only when howManyCopies is zero or negative, and it can hold
                // null entries for copies that MediaStoreUtils failed to save.
                for (int i = 0; i < howManyCopies; i++) {
                    String fileName = generateFileName();
                    if (audioUriArray == null)
                        audioUriArray = new LinkedList<>();
                    audioUriArray.add(MediaStoreUtils.saveAudioToMediaStore(context, appTempFileNewName, appTempName, fileName, false));
                }
                if (audioUriArray != null) {
                    saveFilesUri.postValue(audioUriArray);
                } else {
                    NbbLog.i("startRecording failed: RESULT_FAILED_IN_COPY_TO_MEDIA_STORE");
                    saveFilesUri.postValue(null);
                }
            } else {
                NbbLog.i("startRecording failed: RESULT_RENAME_FAILURE");
                saveFilesUri.postValue(null); // 发射null失败
            }
        } else {
            appTempFile.delete();
            NbbLog.i("startRecording failed: RESULT_FAILED_IN_RECORDING");
            saveFilesUri.postValue(null); // 发射null失败
        }

        state = RecordingState.IDLE;
    }

    /**
     * Set by the worker threads when capture starts and when the AudioRecord is torn down.
     */
    private long startTime, endTime;

    /**
     * Returns null while RECORDING or PAUSED. A setup failure returns a LiveData already holding
     * null. Otherwise the returned LiveData later receives the list of Uris, or null, from
     * recordCopiesAndSave.
     */
    @SuppressLint("MissingPermission")
    public LiveData<List<Uri>> _generateTestingRecordingItems(String appTempName, int howManyCopies) {
        //如果在暂停或录制状态不允许这个录制
        if (isPaused() || isRecording()) return null;

        // A null prefix becomes empty and a non-empty one gets a trailing slash, so Music becomes
        // Music/.
        if (appTempName == null) {
            appTempName = "";
        } else if (!appTempName.isEmpty() && appTempName.charAt(appTempName.length() - 1) != '/') {
            appTempName += "/";
        }
        String finalAppTempName = appTempName;

        MutableLiveData<List<Uri>> saveFilesUri = new MutableLiveData<>();//新建liveData对象


        // Used only to detect an unsupported configuration. The AudioRecord itself is given
        // FRAME_SIZE * 2 = 147456 bytes.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            NbbLog.i("startRecording failed: RESULT_PARAM_BAD_VALUE");
            saveFilesUri.setValue(null);
            return saveFilesUri;
        }

        //AudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
        //采样率（Sample Rate）简单地说就是每秒钟采集的音频样本数。常见的采样率有8000 Hz、44100 Hz等。
        //16Bit表示每个音频样本使用16位（两个字节）来存储。这意味着每个音频样本的动态范围为-32768到32767
        //单声道（CHANNEL_IN_MONO）
        final AudioRecord[] audioRecord = new AudioRecord[1];
        try {
            audioRecord[0] = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    FRAME_SIZE * 2//每个样本两个字节
            );

            // A constructed AudioRecord can still be unusable, so its state is checked, and it is
            // released before failure is reported.
            if (audioRecord[0].getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord[0].release();
                audioRecord[0] = null;
                NbbLog.i("startRecording failed: RESULT_INIT_FAILURE");
                saveFilesUri.setValue(null);
                return saveFilesUri;
            }
        } catch (IllegalArgumentException ex) {
            NbbLog.i("startRecording failed: RESULT_PARAM_BAD_VALUE");
            saveFilesUri.setValue(null);
            return saveFilesUri;
        }

        // After this point only the worker thread stops and releases the AudioRecord held in the
        // array.
        new Thread(() -> {
            recordCopiesAndSave(audioRecord, howManyCopies, finalAppTempName, saveFilesUri);
        }).start();
        return saveFilesUri;
    }

    /**
     * Only a RECORDING session can pause. The worker keeps capturing but stops writing.
     */
    public void pauseRecording() {
        if (state == RecordingState.RECORDING)
            state = RecordingState.PAUSED;
    }

    /**
     * Only PAUSED returns to RECORDING, so resuming after stopRecording has no effect.
     */
    public void resumeRecording() {
        if (state == RecordingState.PAUSED)
            state = RecordingState.RECORDING;

    }

    /**
     * Returns null when already RECORDING or PAUSED, when mp3FileName is empty, or when a previous
     * worker is still posting its result. Setup failures return a LiveData already set to null,
     * and otherwise the LiveData later receives the saved Uri or null.
     */
    @SuppressLint("MissingPermission")
    public LiveData<Uri> startRecording(String pcmFilePath, String mp3FileName) {
        //如果在暂停或录制状态不允许这个录制
        if (isPaused() || isRecording()) return null;

        if (mp3FileName.equalsIgnoreCase("")) return null;
        if (pcmFilePath == null) {
            pcmFilePath = "";
        } else if (!pcmFilePath.isEmpty() && pcmFilePath.charAt(pcmFilePath.length() - 1) != '/') {
            pcmFilePath += "/";
        }
        String finalPcmFilePath = pcmFilePath;

        MutableLiveData<Uri> saveFileUri = new MutableLiveData<>();//新建liveData对象


        int bufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            NbbLog.i("startRecording failed: RESULT_PARAM_BAD_VALUE");
            // setValue, not postValue, because this runs on the caller's thread, and LiveData's
            // setValue requires that thread to be the main thread.
            saveFileUri.setValue(null);
            return saveFileUri;
        }

        //AudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
        //采样率（Sample Rate）简单地说就是每秒钟采集的音频样本数。常见的采样率有8000 Hz、44100 Hz等。
        //16Bit表示每个音频样本使用16位（两个字节）来存储。这意味着每个音频样本的动态范围为-32768到32767
        //单声道（CHANNEL_IN_MONO）
        final AudioRecord[] audioRecord = new AudioRecord[1];
        try {
            audioRecord[0] = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    FRAME_SIZE * 2//每个样本两个字节
            );

            if (audioRecord[0].getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord[0].release();
                audioRecord[0] = null;
                NbbLog.i("startRecording failed: RESULT_INIT_FAILURE");
                saveFileUri.setValue(null);
                return saveFileUri;
            }
        } catch (IllegalArgumentException ex) {
            NbbLog.i("startRecording failed: RESULT_PARAM_BAD_VALUE");
            saveFileUri.setValue(null);
            return saveFileUri;
        }

        // This check is needed besides the state check because the state can already be IDLE after
        // stopRecording while the previous worker is still saving. In that case the new
        // AudioRecord is released before returning.
        synchronized (this) {
            if (busy) {
                audioRecord[0].release();
                return null;
            }
            busy = true;
            // Set before the thread starts because recordAndSave's loop only runs while the state
            // is RECORDING or PAUSED and never sets RECORDING itself.
            state = RecordingState.RECORDING;
        }
        new Thread(() -> {
            recordAndSave(audioRecord, finalPcmFilePath, mp3FileName, saveFileUri);
        }).start();
        return saveFileUri;
    }

    /**
     * Reads the volatile state, which can change right after the call because both the worker and
     * callers write it.
     */
    public RecordingState getRecordingState() {
        return state;
    }

    public boolean isIdle() {
        return state == RecordingState.IDLE;
    }

    public boolean isPaused() {
        return state == RecordingState.PAUSED;
    }

    public boolean isRecording() {
        return state == RecordingState.RECORDING;
    }

    /**
     * Only requests a stop: the worker sees IDLE on its next pass, then flushes, saves and posts.
     * busy stays set until that finishes, so observe the returned LiveData rather than isIdle to
     * know the file is ready.
     */
    public void stopRecording() {
        state = RecordingState.IDLE;
    }


}
