package ringtonedata;

/** One id in the list of recently set ringtones. */
public class RecentEntry {
    public final String id;

    /**
     * The id is stored as given; nothing checks for null or empty.
     */
    public RecentEntry(String id) {
        this.id = id;
    }
}
