// Stand-in for com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer (library
// "AudioVisualizer" by gauravk), which no registry serves. Only the members the project calls.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the audio bytes it is given as lines standing out of a circle, one line per sample
 * bucket; with no bytes it draws nothing.
 */
public class CircleLineVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] bytes;
    private int[] extraColors;
    private float density = 50f;

    public CircleLineVisualizer(Context context) {
        this(context, null);
    }

    public CircleLineVisualizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLineVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3f);
    }

    public void setRawAudioBytes(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Colours the lines take in turn after the main colour. */
    public void setExtraColors(int[] colors) {
        this.extraColors = colors;
        invalidate();
    }

    /** Number of lines around the circle. */
    public void setDensity(float density) {
        this.density = density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lines = (int) density;
        if (bytes == null || bytes.length == 0 || lines <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float innerRadius = maxRadius / 2f;
        int mainColor = paint.getColor();
        int bucket = Math.max(1, bytes.length / lines);
        for (int i = 0; i < lines; i++) {
            int start = i * bucket;
            if (start >= bytes.length) {
                break;
            }
            int end = Math.min(bytes.length, start + bucket);
            int peak = 0;
            for (int j = start; j < end; j++) {
                peak = Math.max(peak, Math.abs((int) bytes[j]));
            }
            float length = (maxRadius - innerRadius) * peak / 128f;
            double angle = 2 * Math.PI * i / lines;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            if (extraColors != null && extraColors.length > 0) {
                int k = i % (extraColors.length + 1);
                paint.setColor(k == 0 ? mainColor : extraColors[k - 1]);
            }
            canvas.drawLine(cx + innerRadius * cos, cy + innerRadius * sin,
                    cx + (innerRadius + length) * cos, cy + (innerRadius + length) * sin, paint);
        }
        paint.setColor(mainColor);
    }
}
