package common;

/**
 * One row of UnicodePinyinTable: a Chinese character's code point and its pinyin readings with
 * tone digits, separated by spaces (e.g. "zhong1 zhong4").
 */
public class PinyinRecord {
    public int primaryKey;
    public int unicode;
    public String pinyin;
}
