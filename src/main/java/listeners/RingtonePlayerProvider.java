/*
 * Gives callers access to a shared ringtone player instance.
 */
package listeners;

import com.dalberex.iosdialer.appui.ringtones.NbbRingtonePlayer;

public interface RingtonePlayerProvider {
    NbbRingtonePlayer getRingtonePlayer();
}
