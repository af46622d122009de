/*
 * Gives the exit dialog one shared native ad object, created on first request, whose only change
 * from its base class is the ad unit ID read from string resources.
 */
package app.ads;

import android.content.Context;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbNativeAd2;

public class ExitDialogNativeAd extends NbbNativeAd2 {

    private Context appContext3;
    private static ExitDialogNativeAd instance;

    protected ExitDialogNativeAd(Context context) {
        super(context);
        appContext3 = context.getApplicationContext();
    }

    public static ExitDialogNativeAd getInstance(Context context) {
        // The context passed on later calls is ignored once the instance exists.
        if (instance == null) {
            instance = new ExitDialogNativeAd(context);
        }
        return instance;
    }

    @Override
    public String getAdmobNativeAdId() {
        return appContext3.getResources().getString(R.string.admob_native_ad_exit_dialog);
    }

}
