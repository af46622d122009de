// Stand-in for com.reddit.indicatorfastscroll.FastScrollItemIndicator (library
// "IndicatorFastScroll" by Reddit), which no registry serves. Only the members the project calls.
package com.reddit.indicatorfastscroll;

/** What a {@link FastScrollerView} shows for a section of the list. */
public abstract class FastScrollItemIndicator {
    /**
     * Only Text exists here; the library also has an Icon indicator.
     */
    FastScrollItemIndicator() {
    }

    /** An indicator shown as text, e.g. a section's letter. */
    public static final class Text extends FastScrollItemIndicator {
        private final String text;

        public Text(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Text && text.equals(((Text) other).text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return "Text(text=" + text + ")";
        }
    }
}
