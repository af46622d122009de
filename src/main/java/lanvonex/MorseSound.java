/*
 * Holds a morse sound asset's path, its extensionless file name used for matching, and its
 * SoundPool id.
 */
package lanvonex;

import com.dralevo.util.NbbFileUtils;

public class MorseSound {
    public Integer soundId;
    public String path;
    public String name;

    public MorseSound(String path) {
        this.path = path;
        this.name = NbbFileUtils.getFileNameWithoutExtension(path);
    }
}
