/*
 * Plays the last four digits of a number as timed torch flashes, optionally with dot and dash
 * sounds, or blinks the torch at a per-contact speed. A single lazily created instance holds the
 * camera id, the sound pool and two volatile flags shared with worker threads: playing marks that
 * a background loop is running, and stopRequested asks it to end. playCode and startFlashing each
 * start one worker thread and return a LiveData that the thread updates through postValue. stop
 * sets the flag, and both loops clear playing when they exit.
 */
package lanvonex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import prefs.ContactSpecificPrefs;

public class MorseFlashManager {
    private static MorseFlashManager instance;
    private final ContactSpecificPrefs controller;
    /**
     * Digits of the code being played; replaced on each playCode call and read by the worker
     * thread, hence volatile.
     */
    public volatile char[] digits;
    /**
     * Bound to the creating thread's looper and used only to queue and cancel the delayed
     * startFlashing retry.
     */
    private final Handler handler = new Handler();
    /**
     * True from just before a worker thread starts until its loop exits; while it is set, playCode
     * and startFlashing refuse to start another loop.
     */
    private volatile boolean playing = false;
    private volatile boolean stopRequested = false;
    private MorseSound dotSound;
    private MorseSound dashSound;
    private SoundPool soundPool;
    private final Context context;
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Static, so every instance shares it. Each digit 0-9 maps to five durations in milliseconds,
     * which playMorse reads as dashes (360) or dots (120).
     */
    public static HashMap<Character, int[]> morseTable;

    private MorseFlashManager(Context context) {
        // Keeps the application context, so the singleton does not hold the caller's activity.
        this.context = context.getApplicationContext();
        if (morseTable == null) initMorseTable();
        controller = ContactSpecificPrefs.getInstance(context);

         // Without a flash, the camera manager and id stay null; setTorch checks availability
         // again and returns before touching them.
         if (!NbbUtils.isFlashAvailable(context)) return;

        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds != null && cameraIds.length > 0) {
                // The first listed camera id is the one whose torch is switched.
                cameraId = cameraIds[0];
                NbbLog.i(cameraId + "");
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    private void initMorseTable() {
        morseTable = new HashMap<>();
        morseTable.put('0', new int[]{360, 360, 360, 360, 360});
        morseTable.put('1', new int[]{120, 360, 360, 360, 360});
        morseTable.put('2', new int[]{120, 120, 360, 360, 360});
        morseTable.put('3', new int[]{120, 120, 120, 360, 360});
        morseTable.put('4', new int[]{120, 120, 120, 120, 360});
        morseTable.put('5', new int[]{120, 120, 120, 120, 120});
        morseTable.put('6', new int[]{360, 120, 120, 120, 120});
        morseTable.put('7', new int[]{360, 360, 120, 120, 120});
        morseTable.put('8', new int[]{360, 360, 360, 120, 120});
        morseTable.put('9', new int[]{360, 360, 360, 360, 120});
    }

    public static MorseFlashManager getInstance(Context context) {
        if (instance == null) {
            instance = new MorseFlashManager(context);
        }
        return instance;
    }


    /**
     * Runs on the worker thread and repeats the digits until stop is requested. Each element
     * lights the torch for its duration, posting (digit, true) and then (digit, false), and is
     * followed by a 120 ms dark gap. Each digit then adds 360 ms, and each full round adds 840 ms
     * more. For '1' = {120, 360, 360, 360, 360}: 240 + 4 × 480 = 2160 ms, plus 360 gives 2520 ms.
     */
    private void playMorse(boolean playSound, MutableLiveData<Pair<Integer, Boolean>> liveData) {
        while (true) {
            // The flag is also checked before each element and after each digit, so a stop takes
            // effect within one element's timing rather than at the end of the round.
            if (stopRequested) break;
            for (char digit : digits) {
                // Characters without a pattern are skipped; playCode already strips everything but
                // digits.
                if (!morseTable.containsKey(digit)) continue;
                int[] pattern = morseTable.get(digit);
                if (pattern == null) continue;

                // 360 ms = dash, 120 ms = dot
                for (int value : pattern) {
                    if (stopRequested) break;
                    // Only 360 and 120 are recognised; any other value would produce just the 120
                    // ms gap.
                    if (value == 360) {
                        if (playSound && dashSound != null) {
                            playSound(dashSound.soundId);
                        }
                        setTorch(true);
                        // Converts the character to its numeric value, e.g. '7' - '0' = 7, which
                        // is what observers receive.
                        int turnedOnDigit = digit - '0';
                        liveData.postValue(new Pair<>(turnedOnDigit, true));
                        try {
                            Thread.sleep(360);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the current wait short; the loop carries on.
                            e.printStackTrace();
                        }
                        setTorch(false);
                        liveData.postValue(new Pair<>(turnedOnDigit, false));
                    } else if (value == 120) {
                        if (playSound && dotSound != null) {
                            playSound(dotSound.soundId);
                        }
                        setTorch(true);
                        int turnedOnDigit = digit - '0';
                        liveData.postValue(new Pair<>(turnedOnDigit, true));
                        try {
                            Thread.sleep(120);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setTorch(false);
                        liveData.postValue(new Pair<>(turnedOnDigit, false));
                    }

                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!stopRequested) {
                    try {
                        Thread.sleep(360);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            // An empty digit array skips the inner loop, so the thread just waits 840 ms per round
            // until it is stopped.
            if (stopRequested) {
                break;
            } else {
                try {
                    Thread.sleep(840);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The worker clears the flag itself, so a new playCode or startFlashing is accepted only
        // after this loop has finished.
        playing = false;
    }

    /**
     * Blinks until stop is requested, rereading the speed setting on every cycle so a change
     * applies from the next blink.
     */
    private void startBlinking(MutableLiveData<Boolean> liveData) {
        while (true) {
            if (stopRequested) break;
            float speed = controller.getCspFlashSpeed();
            // On time and off time are each 500 / speed ms: a speed of 2.0 gives 250 ms on and 250
            // ms off, and 0.5 gives 1000 ms each.
            int delay = (int) ((1.0f / speed) * 10 * 50);
            setTorch(true);
            liveData.postValue(true);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setTorch(false);
            liveData.postValue(false);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        playing = false;
    }

    /**
     * Builds the sound pool and loads every file in the morse_code asset folder, keeping those
     * named dot and dash (case ignored, extension dropped) as the two sounds. It returns early
     * once both are loaded. If listing the folder fails, no sounds are set and playMorse plays
     * without sound.
     */
    private void loadSounds() {
        if (dotSound != null && dashSound != null) return;

        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttrib).setMaxStreams(10).build();

        AssetManager assetManager = context.getAssets();
        String[] ringtones;
        try {
            ringtones = assetManager.list("morse_code");
        } catch (Exception e) {
            NbbLog.e("FlashCodeManager", e.toString());
            return;
        }

        if (ringtones != null) {
            for (String filename : ringtones) {
                String from_path = "morse_code" + File.separator + filename;
                MorseSound soundObj = new MorseSound(from_path);

                try {
                    AssetFileDescriptor afd = assetManager.openFd(soundObj.path);
                    soundObj.soundId = soundPool.load(afd, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A file that cannot be opened is dropped, so it is never assigned as the dot
                    // or dash sound.
                    soundObj = null;
                }

                if (soundObj != null) {
                    if (soundObj.name.equalsIgnoreCase("dot")) {
                        dotSound = soundObj;
                    } else if (soundObj.name.equalsIgnoreCase("dash")) {
                        dashSound = soundObj;
                    }
                }
            }
        }
    }


    /**
     * Returns at once with (-1, false) when a loop is already running or code is null. Otherwise
     * it keeps only the digits and takes the last four, e.g. "12-345-678" becomes "5678". It then
     * starts playMorse on a new thread that posts updates for each element to the returned
     * LiveData.
     */
    public LiveData<Pair<Integer, Boolean>> playCode(String code, boolean withSound) {
        MutableLiveData<Pair<Integer, Boolean>> liveData = new MutableLiveData<>();

        if (playing || code == null) {
            liveData.setValue(new Pair<>(-1, false));
            return liveData;
        }

        if (withSound) loadSounds();

        code = code.replaceAll("[^0-9]", "").toLowerCase();
        int digitsForSoundCount = Math.min(code.length(), 4);
        digits = code.substring(code.length() - digitsForSoundCount).toCharArray(); // only the last four digits
        stopRequested = false;
        Thread thread = new Thread(() -> playMorse(withSound, liveData));
        // Set before the thread starts, so a second call made right away is rejected.
        playing = true;
        thread.start();

        return liveData;
    }

    /**
     * Starts the blink loop on a new thread, or reports false at once when the device has no
     * flash.
     */
    public LiveData<Boolean> startFlashing() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        if (!NbbUtils.isFlashAvailable(context)) {
            liveData.setValue(false);
            return liveData;
        }

        // Cancels any earlier queued retry, so at most one is pending.
        handler.removeCallbacksAndMessages(null);

        // While another loop is still running, it returns false now and retries itself after 200
        // ms on the handler, repeating until the running loop has ended; each retry builds its own
        // LiveData.
        if (playing) {
            Runnable flashing = this::startFlashing;
            handler.postDelayed(flashing, 200);
            liveData.setValue(false);
            return liveData;
        }


        stopRequested = false;
        Thread thread = new Thread(() -> startBlinking(liveData));
        playing = true;
        thread.start();

        return liveData;
    }


    /**
     * Does nothing without a flash or a camera id. Access and argument errors from the camera
     * service are printed and ignored, so the worker loops keep running.
     */
    public void setTorch(boolean enable) {
        if (!NbbUtils.isFlashAvailable(context)) return;
        if (cameraId == null || cameraId.isEmpty()) return;

        try {
            cameraManager.setTorchMode(cameraId, enable);
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public void playSound(int soundResID) {
        // Negative ids are ignored; a sound plays once, at full volume and normal speed.
        if (soundResID < 0) return;
        float leftVolume = 1F;
        float rightVolume = 1F;
        int priority = 1;// 0=low priority, higher is more priority
        int loop = 0;// 0=no loop, -1 for infinite loop
        float rate = 1.0f;// 1.0=normal speed

        soundPool.play(soundResID, leftVolume, rightVolume, priority, loop, rate);
    }


    /**
     * Removes a pending startFlashing retry so it cannot start after this call, then asks any
     * running loop to end. It returns without waiting, and playing stays true until the worker
     * sees the flag.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        stopRequested = true;
    }


}
