package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.provider.Settings;

/**
 * The app's animation and call-recording settings. Animations follow the system's animator
 * duration scale (off when the user set it to 0); recording is a switch in the app's preferences,
 * off until turned on.
 */
public class AnimationSettings {

    private static final String PREFS_NAME = "animation_settings";
    private static final String KEY_RECORDING_ENABLED = "recording_enabled";

    private final Context context;
    private final SharedPreferences prefs;

    public AnimationSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAnimationEnabled() {
        // Defaults to 1 when the setting is absent. Any non-zero scale, for example 0.5, counts as
        // enabled.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public boolean isEnabled() {
        return isAnimationEnabled();
    }

    public boolean isRecordingEnabled() {
        // Off until the preference is written as true.
        return prefs.getBoolean(KEY_RECORDING_ENABLED, false);
    }

    /** Recordings are AMR narrow-band (the encoder the recorder sets) in an .amr file. */
    public RecordingOptions getRecordingOptions() {
        // The extension and the format belong together; changing one means changing the other.
        return new RecordingOptions(".amr", MediaRecorder.OutputFormat.AMR_NB);
    }
}
