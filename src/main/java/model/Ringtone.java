package model;

import com.dalberex.iosdialer.nbbringtone.NbbRingtone;
import com.dralevo.util.NbbUtils;

/**
 * A ringtone as the screens show it, made from an index entry. category and categoryId are the
 * category key; source is the group the visualizer shape is drawn from (the category, so a
 * ringtone looks the same in every list); name is the title made safe for a file name.
 */
public class Ringtone {
    public final String id;
    public final String title;
    public final String name;
    public final String category;
    public final String categoryId;
    public final String source;
    public final int duration;
    /** Premium locks are on only when p_interval is above 0; -1 (or 0) makes every ringtone free. */
    public final boolean premium;

    public Ringtone(NbbRingtone ringtone, int pInterval) {
        this(ringtone.id, ringtone, pInterval);
    }

    public Ringtone(String id, NbbRingtone ringtone, int pInterval) {
        this.id = id;
        this.title = ringtone.title;
        // title is kept as given; only name is filtered for use in a file name.
        this.name = NbbUtils.filterOutInvalidCharInFileName(ringtone.title);
        this.category = ringtone.category;
        // category, categoryId and source all hold the same value.
        this.categoryId = ringtone.category;
        this.source = ringtone.category;
        this.duration = ringtone.duration;
        // Both must hold. pInterval 3 with a premium ringtone gives true; pInterval 0 or -1 gives
        // false.
        this.premium = pInterval > 0 && ringtone.premium;
    }

    /** A list line with no ringtone behind it (a header). */
    public Ringtone(String id) {
        // Empty strings rather than null, so screens can read these fields without checks.
        this.id = id;
        this.title = "";
        this.name = "";
        this.category = "";
        this.categoryId = "";
        this.source = "";
        this.duration = 0;
        this.premium = false;
    }
}
