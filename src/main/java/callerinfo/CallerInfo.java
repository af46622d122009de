package callerinfo;

/**
 * The caller shown on a theme preview: a name and a photo (a content URI Glide loads).
 */
public class CallerInfo {
    public final String name;
    /**
     * Never null when built by CallerInfoRepository.
     */
    public final String photo;

    public CallerInfo(String name, String photo) {
        this.name = name;
        this.photo = photo;
    }
}
