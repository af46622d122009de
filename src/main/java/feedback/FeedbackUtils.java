/*
 * Maps dial-pad key codes to DTMF tones and plays them through one of two ToneGenerators: one on
 * the DTMF stream for the normal pad, and one on the voice-call stream for the pad shown during a
 * call. Each generator is created on first use and kept in a static field for reuse. Keys without
 * a tone, and generators that could not be made, are skipped without error. Vibration is separate
 * and picks the API by platform version.
 */
package feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;

/**
 * Key feedback of the dial pads: the DTMF tone of a key and a short vibration.
 */
public class FeedbackUtils {
    private static final int TONE_DURATION_MS = 150;
    /**
     * On ToneGenerator's volume scale of 0 to 100.
     */
    private static final int TONE_VOLUME = 80;

    /**
     * Null until first use, or after creation failed; in that case the next tone tries to create
     * it again.
     */
    private static ToneGenerator keyToneGenerator;
    private static ToneGenerator dialToneGenerator;

    /**
     * Plays the DTMF tone of a dial pad key (KEYCODE_0..9, STAR, POUND; PLUS sounds as 0).
     */
    public static void playTone(Context context, int keyCode) {
        // The null check also retries after a failed creation.
        if (keyToneGenerator == null) {
            keyToneGenerator = newToneGenerator(AudioManager.STREAM_DTMF);
        }
        startTone(keyToneGenerator, keyCode);
    }

    /**
     * Plays the DTMF tone of a key on the voice-call stream, for the dial pad shown during a call.
     */
    public static void playDialTone(Context context, int keyCode) {
        if (dialToneGenerator == null) {
            dialToneGenerator = newToneGenerator(AudioManager.STREAM_VOICE_CALL);
        }
        startTone(dialToneGenerator, keyCode);
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists from API 26 on; older versions take the duration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Null stands for no generator this time; startTone then plays nothing.
     */
    private static ToneGenerator newToneGenerator(int streamType) {
        try {
            return new ToneGenerator(streamType, TONE_VOLUME);
        } catch (RuntimeException e) {
            // The audio system refuses a tone generator when it has none free.
            return null;
        }
    }

    private static void startTone(ToneGenerator generator, int keyCode) {
        int tone = toneForKey(keyCode);
        // Plays nothing when there is no generator or the key has no tone.
        if (generator != null && tone >= 0) {
            generator.startTone(tone, TONE_DURATION_MS);
        }
    }

    /**
     * -1 marks no tone, since the DTMF constants are all 0 or more; KEYCODE_A, for example, gives
     * -1.
     */
    private static int toneForKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_PLUS:
                return ToneGenerator.TONE_DTMF_0;
            case KeyEvent.KEYCODE_1:
                return ToneGenerator.TONE_DTMF_1;
            case KeyEvent.KEYCODE_2:
                return ToneGenerator.TONE_DTMF_2;
            case KeyEvent.KEYCODE_3:
                return ToneGenerator.TONE_DTMF_3;
            case KeyEvent.KEYCODE_4:
                return ToneGenerator.TONE_DTMF_4;
            case KeyEvent.KEYCODE_5:
                return ToneGenerator.TONE_DTMF_5;
            case KeyEvent.KEYCODE_6:
                return ToneGenerator.TONE_DTMF_6;
            case KeyEvent.KEYCODE_7:
                return ToneGenerator.TONE_DTMF_7;
            case KeyEvent.KEYCODE_8:
                return ToneGenerator.TONE_DTMF_8;
            case KeyEvent.KEYCODE_9:
                return ToneGenerator.TONE_DTMF_9;
            case KeyEvent.KEYCODE_STAR:
                return ToneGenerator.TONE_DTMF_S;
            case KeyEvent.KEYCODE_POUND:
                return ToneGenerator.TONE_DTMF_P;
            default:
                return -1;
        }
    }
}
