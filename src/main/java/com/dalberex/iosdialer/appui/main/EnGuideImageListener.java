/*
 * Hides the MIUI permission spinner once the bundled English guide GIF finishes loading, whether
 * or not the load succeeded. setupMainActivity's updatePermissionHint attaches it to the English
 * locale's Glide request.
 */
package com.dalberex.iosdialer.appui.main;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class EnGuideImageListener implements RequestListener<GifDrawable> {
    final MainActivity activity;

    EnGuideImageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        activity.binding.permissionLayout.progressXiaomiPermission.setVisibility(View.GONE);
        // Returning false in both callbacks lets Glide go on to set the drawable or the error
        // result on the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.binding.permissionLayout.progressXiaomiPermission.setVisibility(View.GONE);
        return false;
    }
}
