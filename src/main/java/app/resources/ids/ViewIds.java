/*
 * Exposes the edit_save view ID from R under a constant name.
 */
package app.resources.ids;

import com.dalberex.iosdialer.R;

public final class ViewIds {

    public static final int viewId = R.id.edit_save;

}
