/*
 * Gives the ringtone screen one shared native ad group object, created on first request, whose
 * only change from its base class is the group ad unit ID read from string resources.
 */
package app.ads;

import android.content.Context;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbNativeAdGroup2;

public class RingtoneNativeAdGroup extends NbbNativeAdGroup2 {

    private Context appContext4;
    private static RingtoneNativeAdGroup instance;

    protected RingtoneNativeAdGroup(Context context) {
        super(context);
        appContext4 = context.getApplicationContext();
    }

    public static RingtoneNativeAdGroup getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new RingtoneNativeAdGroup(context);
        }
        return instance;
    }

    @Override
    public String getAdmobNativeAdGroupId() {
        return appContext4.getResources().getString(R.string.admob_native_ad_ringtone_group);
    }

}
