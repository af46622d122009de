/*
 * Feeds small JSON arrays to RingtoneIndexParser.parse. It checks that entries come back in source
 * order, with category, duration and premium decoded from the numeric flags, and that incomplete
 * entries are skipped.
 */
package ringtonedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalberex.iosdialer.nbbringtone.NbbRingtone;

import org.junit.Test;

import java.io.StringReader;
import java.util.List;

public class RingtoneIndexParserTest {

    @Test
    public void entriesAreReadInOrderWithTheirFlagsDecoded() {
        // The first entry's flags come from NbbRingtone.flags, so its expected category, duration
        // and premium are the values given to that encoder. The second entry uses a raw number.
        List<NbbRingtone> ringtones = RingtoneIndexParser.parse(new StringReader(
                "[{\"id\":\"1003\",\"title\":\"Classic Rock Riff\",\"flags\":" + NbbRingtone.flags("q", false, 27) + "},"
                        + "{\"id\":\"1002\",\"title\":\"Happy Birthday (Piano)\",\"flags\":257}]"));

        assertEquals(2, ringtones.size());
        assertEquals("1003", ringtones.get(0).id);
        assertEquals("q", ringtones.get(0).category);
        assertEquals(27, ringtones.get(0).duration);
        assertFalse(ringtones.get(0).premium);
        // 257 = 2 s << 7 | category "0" | premium
        assertEquals("0", ringtones.get(1).category);
        assertEquals(2, ringtones.get(1).duration);
        assertTrue(ringtones.get(1).premium);
    }

    @Test
    public void entriesWithoutIdOrTitleAreSkipped() {
        // A missing id, an empty id and a missing title each drop their entry. The last entry has
        // no flags field and is still kept.
        List<NbbRingtone> ringtones = RingtoneIndexParser.parse(new StringReader(
                "[{\"title\":\"no id\",\"flags\":0},{\"id\":\"\",\"title\":\"empty id\"},{\"id\":\"7\"},"
                        + "{\"id\":\"8\",\"title\":\"kept\"}]"));

        assertEquals(1, ringtones.size());
        assertEquals("8", ringtones.get(0).id);
    }
}
