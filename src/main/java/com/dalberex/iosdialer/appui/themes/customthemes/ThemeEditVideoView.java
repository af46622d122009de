package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.selbetix.bzmedia.widget.GlTextureVideoPlayer;

/**
 * The theme editor's video view: the GL player, which the user pinches to scale and drags to
 * move; the view's own matrix (getMatrix) then holds that placement for the saver.
 */
public class ThemeEditVideoView extends GlTextureVideoPlayer {
    /**
     * The pinch runs through this detector. Drags are handled directly in onTouchEvent.
     */
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ThemeEditVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale grows from the current scale, e.g. 1.5 × factor 1.2 = 1.8. Y gets the same
                // value so the aspect ratio is kept.
                float scale = getScaleX() * detector.getScaleFactor();
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress() below reflects this event.
        scaleDetector.onTouchEvent(event);
        // A drag moves the view only with one finger and no pinch, so pinch fingers do not also
        // translate it.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // Raw screen coordinates are used because the view itself moves. Updating on every event,
        // DOWN included, makes the first MOVE start from the touch point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    /** The host screen went to the background: the GL thread pauses. */
    public void onHostPause() {
        onPause();
    }

    public void onHostResume() {
        onResume();
    }
}
