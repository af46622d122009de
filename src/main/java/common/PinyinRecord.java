package common;

/**
 * One row of UnicodePinyinTable (PinyinDatabase2): a character's code point and its pinyin.
 */
public class PinyinRecord {
    public int primaryKey;
    /**
     * Stored as an int code point, so characters above U+FFFF fit too.
     */
    public int unicode;
    public String pinyin;
}
