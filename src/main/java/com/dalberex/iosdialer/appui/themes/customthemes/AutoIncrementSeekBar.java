package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/** The editor's play-position bar; stopAnimation ends any animation running on it. */
public class AutoIncrementSeekBar extends AppCompatSeekBar {

    public AutoIncrementSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopAnimation() {
        // Ends only a view Animation started with startAnimation, not a property animator.
        clearAnimation();
    }
}
