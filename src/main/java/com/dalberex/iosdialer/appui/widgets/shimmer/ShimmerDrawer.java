/*
 * Paints a moving highlight across a view by putting a horizontal LinearGradient on the view's
 * Paint and shifting it with a translation matrix. The owning view calls setupAnimation once the
 * view has a width, since the gradient is sized from it and must exist before applyShader runs
 * with shimmering on. After that, each setProgress stores an offset and invalidates, and the next
 * applyShader translates the gradient by twice that offset. The started flag makes the setup
 * callback fire only on the first setupAnimation, and lets later color changes rebuild the
 * gradient at once.
 */
package com.dalberex.iosdialer.appui.widgets.shimmer;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dalberex.iosdialer.R;

public class ShimmerDrawer {
    private View view;

    private boolean shimmering;
    /**
     * Horizontal offset; applyShader translates the gradient by twice this value in pixels.
     */
    private float progress;
    private Paint paint;

    private Matrix matrix;
    private LinearGradient gradient;
    /**
     * Stays 0 until setPrimaryColor is called.
     */
    private int primaryColor;

    /**
     * Set once by setupAnimation and never cleared; before that, color setters only store the
     * value.
     */
    private boolean started;
    private int reflectionColor;
    private AnimationSetupCallback animationSetupCallback;

    public ShimmerDrawer(View view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // White is kept when attrs is null or the attribute is absent.
        reflectionColor = Color.WHITE;

        if (attrs != null) {
            TypedArray a =
                    this.view
                            .getContext()
                            .obtainStyledAttributes(
                                    attrs, R.styleable.Shimmer, 0, 0);

            if (a != null) {
                try {
                    // Index 0 holds the reflection color attribute
                    reflectionColor = a.getColor(0, Color.WHITE);
                } catch (Exception e) {
                } finally {
                    // Recycled in finally so the TypedArray is released even if reading the color
                    // throws.
                    a.recycle();
                }
            }
        }
        // One matrix is reused for every draw, so applyShader allocates nothing.
        matrix = new Matrix();
    }


    private void updateGradient() {
        // The gradient spans from -width to 0, so at zero offset the reflection band sits
        // off-screen and CLAMP fills the view with primary. Example: width 100 puts the band
        // centre at x=-50, and progress 75 shifts it by 150 to x=100, the right edge.
        gradient =
                new LinearGradient(-view.getWidth(), 0, 0, 0,
                        new int[] {this.primaryColor, this.reflectionColor, this.primaryColor},
                        new float[] {0f, 0.5f, 1f},
                        Shader.TileMode.CLAMP);
        // Installs the new gradient right away, replacing any earlier shader.
        paint.setShader(gradient);
    }

    public void applyShader() {
        if (shimmering) {
            // Puts the gradient back after an earlier non-shimmering pass cleared the shader.
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }

            // Shift the gradient horizontally by twice the current progress
            matrix.setTranslate(progress * 2, 0);
            gradient.setLocalMatrix(matrix);

        } else {
            // With no shader the paint draws in its own plain color.
            paint.setShader(null);
        }
    }

    protected void setupAnimation() {
        updateGradient();

        // Later calls only rebuild the gradient, for example after a resize, without firing the
        // callback again.
        if (!started) {
            started = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onAnimationSetup(view);
            }
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Forces a redraw so the new offset reaches applyShader.
        view.invalidate();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        // Before setup there is no width-based gradient to rebuild; setupAnimation will use the
        // stored color.
        if (started) {
            updateGradient();
        }
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (started) {
            updateGradient();
        }
    }

    public float getProgress() {
        return progress;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    /** Interface definition for a callback to be invoked when the animation is first set up. */
    public interface AnimationSetupCallback {
        /**
         * Called the first time the animation is set up.
         *
         * @param target The view being animated.
         */
        void onAnimationSetup(View target);
    }

}
