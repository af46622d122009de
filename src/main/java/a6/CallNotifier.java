package a6;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

/**
 * Audio side of a call (audio mode, speaker, microphone mute) over AudioManager, and re-showing of
 * the call notification.
 */
public class CallNotifier {

    /**
     * Each constant carries the AudioManager mode value passed to setMode. Only IN_CALL is
     * defined.
     */
    public enum AudioMode {
        IN_CALL(AudioManager.MODE_IN_CALL);

        final int mode;

        AudioMode(int mode) {
            this.mode = mode;
        }
    }

    /** Notification channels, by the channel id NotificationHelper posts to. */
    public enum Channel {
        IN_CALL("call_notification_channel_01");

        final String channelId;

        Channel(String channelId) {
            this.channelId = channelId;
        }
    }

    private final Context context;
    private final AudioManager audioManager;

    public CallNotifier(Context context) {
        // Holding the application context means the notifier never keeps an activity or service
        // alive after it ends.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setAudioMode(AudioMode audioMode) {
        audioManager.setMode(audioMode.mode);
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setSpeakerOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean isMuted() {
        return audioManager.isMicrophoneMute();
    }

    public void setMuted(boolean muted) {
        audioManager.setMicrophoneMute(muted);
    }

    /** Posts again the notifications this app shows on the channel, so they come back to the front. */
    public void show(Channel channel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications that are still showing, so
        // nothing posted by other apps is touched.
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            // equals is called on the channel's own id because getChannelId can return null.
            if (channel.channelId.equals(NotificationCompat.getChannelId(shown.getNotification()))) {
                // Posting again with the same tag and id replaces the shown notification rather
                // than adding a second one.
                notificationManager.notify(shown.getTag(), shown.getId(), shown.getNotification());
            }
        }
    }
}
