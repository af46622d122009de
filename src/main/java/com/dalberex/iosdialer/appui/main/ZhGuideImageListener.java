/*
 * Hides the MIUI permission spinner once a locale-specific guide GIF request ends, whether or not
 * it succeeded. launch() attaches it to the remote-URL request, whose error fallback is the
 * bundled English GIF.
 */
package com.dalberex.iosdialer.appui.main;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ZhGuideImageListener implements RequestListener<GifDrawable> {
    final MainActivity activity;

    ZhGuideImageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        activity.binding.permissionLayout.progressXiaomiPermission.setVisibility(View.GONE);
        // Returning false leaves Glide free to go on to the error request or set the loaded
        // drawable itself.
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.binding.permissionLayout.progressXiaomiPermission.setVisibility(View.GONE);
        return false;
    }
}
