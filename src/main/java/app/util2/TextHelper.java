/*
 * Small string helpers: the first character of a text, and the distinct words of a text in
 * first-seen order.
 */
package app.util2;

import java.util.LinkedHashSet;
import java.util.Set;

public class TextHelper {

    public static String firstLetter(String text) {
        // Empty text gives "*"; otherwise the first UTF-16 char, which is half of a surrogate pair
        // for characters outside the basic plane.
        if (text.isEmpty()) return "*";
        return String.valueOf(text.charAt(0));
    }

    public static String[] extractUniqueWords(String text) {
        Set<String> uniqueWordsSet = new LinkedHashSet<>();

        String[] words = text.split("\\s+");

        for (int i = 0; i < words.length; i++) {
            // Strips every non-word character so only letters, digits and underscores remain; "Hi,
            // hi! Hi" yields ["Hi", "hi"], case-sensitive and in first-seen order. Tokens that end
            // up empty, such as "--", are dropped.
            words[i] = words[i].replaceAll("[^\\w]", "");
            if (!words[i].isEmpty()) uniqueWordsSet.add(words[i]);
        }

        return uniqueWordsSet.toArray(new String[0]);
    }
}
