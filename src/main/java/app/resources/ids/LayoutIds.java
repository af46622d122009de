/*
 * Holds one layout resource ID as a fixed integer constant.
 */
package app.resources.ids;

public final class LayoutIds {

    public static final int layoutId = 2130969708;

}
