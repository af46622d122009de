/*
 * Removes one balanced parenthesized group at the end of a string, scanning back from the final
 * ')' while counting nesting; for example, "Gold (a (b))" becomes "Gold ".
 */
package app.billing.ui;

public class TitleCleaner {

    public static String stripTrailingParentheses(String s) {
        // A null string throws a NullPointerException here.
        if (s.length() == 0) {
            return "";
        }
        if (s.lastIndexOf(')') != (s.length() - 1)) {
            return s;
        }
        int i;
        int counter = 0;
        for (i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) == '(') {
                counter--;
                if (counter == 0) {
                    break;
                }
            } else if (s.charAt(i) == ')') {
                counter++;
            }
        }

        // No matching '(' found, or the whole string is parenthesized
        if (i <= 0) {
            return  s;
        }

        return s.substring(0, i);
    }
}
