/*
 * Renders a Google Mobile Ads native ad inside a placeholder view group. It inflates one of two
 * template layouts and registers the asset views on the NativeAdView. It then copies the ad's
 * text, icon and rating into those views and finally hands the ad to the view. Only the medium
 * path registers a media view and a body view, and it sizes the media view from the screen height.
 * Optional assets the ad lacks are hidden.
 */
package com.dralevo.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dralevo.R;

import java.util.Objects;

public class NbbNativeAdUtils {


    /**
     * The activity is used only to read display metrics and resources. The inflated layout must
     * contain headline and call-to-action views, or the requireNonNull calls below throw.
     */
    public static void showAd(Activity activity, ViewGroup placeholder, NativeAd nativeAd, boolean isMedium) {

        Context context = placeholder.getContext().getApplicationContext();
        // Clearing the placeholder first keeps repeated calls from stacking several ad views
        // inside it.
        placeholder.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns the placeholder itself, so findViewById
        // searches the newly attached tree for the NativeAdView.
        NativeAdView adView = (NativeAdView) inflater.inflate(isMedium ? R.layout.gnt_medium_template_view : R.layout.gnt_small_template_view,placeholder,true)
                .findViewById(R.id.native_ad_view);

        // Set the media view.
        if (isMedium) {
            MediaView mediaView = adView.findViewById(R.id.media_view);
            adView.setMediaView(mediaView);

            // Media height in dp depends on the screen height in pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int height;
            // The bands compare physical pixels, but the resulting heights are in dp. For example,
            // a screen 1920 pixels tall falls in the second band and gets 170dp, which at density
            // 3.0 becomes 510 pixels. The int cast drops any fraction.
            if (screenHeight <= 1280) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 132f, activity.getResources().getDisplayMetrics());

            } else if (screenHeight <= 2200) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170f, activity.getResources().getDisplayMetrics());

            } else {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, activity.getResources().getDisplayMetrics());

            }

            // This relies on the media view already having layout params from inflation. Setting
            // them back makes the new height take effect on the next layout pass.
            ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
            lp.height = height;
            mediaView.setLayoutParams(lp);
        }

        adView.setIconView(adView.findViewById(R.id.icon));
        adView.setHeadlineView(adView.findViewById(R.id.primary));
        adView.setStarRatingView(adView.findViewById(R.id.rating_bar));
        // The body view is registered only for the medium template. For the small template,
        // getBodyView stays null and the body text below is skipped.
        if (isMedium)
            adView.setBodyView(adView.findViewById(R.id.body));
        adView.setCallToActionView(adView.findViewById(R.id.cta));


        // Set other ad assets.

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        if (adView.getBodyView() != null)
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        // The icon and star rating may be null, so we can't assume they're set.
        if (adView.getIconView() != null) {
            // GONE removes the icon's space from the layout rather than leaving a blank gap.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                adView.getIconView().setVisibility(View.VISIBLE);
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
            }
        }

        if (adView.getStarRatingView() != null) {
            // getStarRating returns a Double, which is narrowed to a float because RatingBar takes
            // a float rating.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                adView.getStarRatingView().setVisibility(View.VISIBLE);
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            }
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

}
