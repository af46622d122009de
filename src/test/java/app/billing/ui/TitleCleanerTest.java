/*
 * Checks, case by case, how TitleCleaner.stripTrailingParentheses trims store titles.
 */
package app.billing.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleCleanerTest {

    @Test
    public void storeSuffixInParenthesesIsCutFromTheSkuTitle() {
        // The nested trailing group goes as one piece, and the space before it stays.
        assertEquals("Premium ", TitleCleaner.stripTrailingParentheses("Premium (iOS Dialer (Phone))"));
        assertEquals("Premium (1 month) yearly", TitleCleaner.stripTrailingParentheses("Premium (1 month) yearly"));
        // A title that is one whole group is kept rather than becoming empty.
        assertEquals("(whole)", TitleCleaner.stripTrailingParentheses("(whole)"));
    }
}
