package a6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The call screen's mute and speaker buttons act through CallNotifier on the phone's audio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallNotifierTest {

    @Test
    public void muteAndSpeakerReachTheAudioOfTheCall() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = context.getSystemService(AudioManager.class);
        CallNotifier notifier = new CallNotifier(context);

        notifier.setAudioMode(CallNotifier.AudioMode.IN_CALL);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        notifier.setMuted(!notifier.isMuted());
        assertTrue(audio.isMicrophoneMute());
        notifier.setSpeakerOn(!notifier.isSpeakerOn());
        assertTrue(audio.isSpeakerphoneOn());

        notifier.setMuted(false);
        notifier.setSpeakerOn(false);
        assertFalse(notifier.isMuted());
        assertFalse(notifier.isSpeakerOn());
    }
}
