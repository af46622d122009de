/*
 * Both checks count null the same as a zero-length string, so callers need no separate null test.
 */
package app.util;

/** Null-safe emptiness checks for strings. */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
