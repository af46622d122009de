/*
 * Callback delivering a call theme paired with a select-default flag.
 */
package listeners;

import android.util.Pair;

import com.dalberex.iosdialer.calltheme.CallThemeDetail;

public interface ThemeSelectionListener {
    void onThemeSelected(Pair<CallThemeDetail, Boolean> themeWithSelectDefault);
}
