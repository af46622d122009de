/*
 * Holds a list of themes in its single field, themes.
 */
package com.dalberex.iosdialer.calltheme;

import java.util.List;

public class CallThemesWrapper {
    public CallThemesWrapper() {}

    public List<CallTheme> themes;
}
