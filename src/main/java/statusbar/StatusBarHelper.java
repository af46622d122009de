package statusbar;

import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import thememanager.ThemeManager;

/**
 * Paints a call screen in one of ThemeManager's backgrounds when no theme video is shown.
 */
public class StatusBarHelper {

    /**
     * @param window           the screen's window
     * @param withNavigationBar also paint the navigation bar
     * @param backgroundIndex  index into ThemeManager.backgroundColors
     * @param withBackground   also paint the window background behind the (hidden) player
     */
    public void setStatusBarColor(Window window, boolean withNavigationBar, int backgroundIndex, boolean withBackground) {
        // The status bar is always painted. The navigation bar and window background use the same
        // colour, only when asked.
        int color = ThemeManager.getBackgroundColor(backgroundIndex);
        window.setStatusBarColor(color);
        if (withNavigationBar) {
            window.setNavigationBarColor(color);
        }
        if (withBackground) {
            window.setBackgroundDrawable(new ColorDrawable(color));
        }
    }
}
