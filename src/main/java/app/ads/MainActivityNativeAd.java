/*
 * Gives the main activity one shared native ad object, created on first request, whose only change
 * from its base class is the ad unit ID read from string resources.
 */
package app.ads;

import android.content.Context;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbNativeAd2;

public class MainActivityNativeAd extends NbbNativeAd2 {

    private Context appContext2;
    private static MainActivityNativeAd instance;

    protected MainActivityNativeAd(Context context) {
        super(context);
        // The application context is kept so the static instance does not hold the caller's
        // context.
        appContext2 = context.getApplicationContext();
    }

    public static MainActivityNativeAd getInstance(Context context) {
        if (instance == null) {
            instance = new MainActivityNativeAd(context);
        }
        return instance;
    }

    @Override
    public String getAdmobNativeAdId() {
        return appContext2.getResources().getString(R.string.admob_native_ad_main_activity_2);
    }

}
