/*
 * Gives the saving dialog one shared native ad object, created on first request, whose only change
 * from its base class is the ad unit ID read from string resources.
 */
package app.ads;

import android.content.Context;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbNativeAd2;

public class SavingDialogNativeAd extends NbbNativeAd2 {

    private Context appContext5;
    private static SavingDialogNativeAd instance;

    protected SavingDialogNativeAd(Context context) {
        super(context);
        appContext5 = context.getApplicationContext();
    }

    public static SavingDialogNativeAd getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored.
        if (instance == null) {
            instance = new SavingDialogNativeAd(context);
        }
        return instance;
    }

    @Override
    public String getAdmobNativeAdId() {
        return appContext5.getResources().getString(R.string.admob_native_ad_saving_dlg);
    }

}
