/*
 * Holds one fixed style resource id as a compile-time constant.
 */
package app.theme;

public final class ThemeResources {
    public static final int themeStyleRes = 2132017219;
}
