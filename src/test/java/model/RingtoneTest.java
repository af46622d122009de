/*
 * Checks how Ringtone builds its fields from an NbbRingtone entry and an interval value, using one
 * premium entry in category "q" that lasts 30.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalberex.iosdialer.nbbringtone.NbbRingtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RingtoneTest {

    private final NbbRingtone premiumEntry = new NbbRingtone("1006", "Rock: Anthem?", NbbRingtone.flags("q", true, 30));

    @Test
    public void premiumMarksHoldOnlyWhilePremiumIntervalIsOn() {
        // The entry itself is premium, yet Ringtone keeps premium only for a positive interval: 3
        // keeps it, while -1 and 0 clear it.
        assertTrue(new Ringtone(premiumEntry, 3).premium);
        assertFalse(new Ringtone(premiumEntry, -1).premium);
        assertFalse(new Ringtone(premiumEntry, 0).premium);
    }

    @Test
    public void categoryAndFileNameComeFromTheEntry() {
        Ringtone ringtone = new Ringtone(premiumEntry, 3);

        assertEquals("q", ringtone.categoryId);
        assertEquals("q", ringtone.category);
        assertEquals(30, ringtone.duration);
        // The shown name drops the ":" and "?" of the entry's title, "Rock: Anthem?".
        assertEquals("Rock Anthem", ringtone.name);
        // The three-argument constructor takes its id from its first argument, not from the
        // entry's "1006".
        assertEquals("0000000000000001", new Ringtone("0000000000000001", premiumEntry, -1).id);
    }
}
