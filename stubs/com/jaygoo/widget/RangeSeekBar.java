// Stand-in for com.jaygoo.widget.RangeSeekBar (library "RangeSeekBar" by Jay-Goo), which no
// registry serves. Only the members the project calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A track with two thumbs between a minimum and a maximum. Each thumb shows its value above it,
 * and every change of the range is reported to the listener.
 */
public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar = new SeekBar();
    private final SeekBar rightSeekBar = new SeekBar();
    private float minValue = 0f;
    private float maxValue = 100f;
    private DecimalFormat decimalFormat;
    private String stringFormat;
    private OnRangeChangedListener listener;
    private SeekBar touched;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor reads no attributes from attrs: the colours, stroke widths, text size
        // and the 0 to 100 range are fixed here, while the library's RangeSeekBar takes its look
        // and range from its own layout attributes.
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(6f);
        rangePaint.setColor(Color.BLUE);
        rangePaint.setStrokeWidth(6f);
        thumbPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28f);
        rightSeekBar.progress = maxValue;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        decimalFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setIndicatorTextStringFormat(String format) {
        stringFormat = format;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the values the bar spans; the thumbs are kept inside them. */
    public void setRange(float min, float max) {
        // Any min and max are accepted here, including max not above min, which makes xOf put
        // every value at the track's start; the library's setRange rejects such a range with an
        // IllegalArgumentException.
        minValue = min;
        maxValue = max;
        setProgress(leftSeekBar.progress, rightSeekBar.progress);
    }

    /** Moves the thumbs to the given values (kept inside the range, left not past right). */
    public void setProgress(float leftValue, float rightValue) {
        float left = clamp(leftValue);
        float right = clamp(rightValue);
        leftSeekBar.progress = Math.min(left, right);
        rightSeekBar.progress = Math.max(left, right);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, false);
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float thumbRadius() {
        return Math.max(1f, getHeight() / 6f);
    }

    private float xOf(float value) {
        float r = thumbRadius();
        float span = maxValue - minValue;
        float fraction = span <= 0 ? 0f : (value - minValue) / span;
        return getPaddingLeft() + r + fraction * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r);
    }

    private float valueOf(float x) {
        float r = thumbRadius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        float fraction = width <= 0 ? 0f : (x - getPaddingLeft() - r) / width;
        return clamp(minValue + fraction * (maxValue - minValue));
    }

    private String indicatorText(float value) {
        String text = decimalFormat != null ? decimalFormat.format(value) : String.valueOf(value);
        return stringFormat != null ? String.format(stringFormat, text) : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() * 2f / 3f;
        float r = thumbRadius();
        float leftX = xOf(leftSeekBar.progress);
        float rightX = xOf(rightSeekBar.progress);
        canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, trackPaint);
        canvas.drawLine(leftX, cy, rightX, cy, rangePaint);
        canvas.drawCircle(leftX, cy, r, thumbPaint);
        canvas.drawCircle(rightX, cy, r, thumbPaint);
        drawIndicator(canvas, leftSeekBar.progress, leftX, cy - r - 4f);
        drawIndicator(canvas, rightSeekBar.progress, rightX, cy - r - 4f);
    }

    /** A thumb's value above it, moved in from the bar's ends so the whole text stays in the view. */
    private void drawIndicator(Canvas canvas, float value, float x, float y) {
        String text = indicatorText(value);
        float half = textPaint.measureText(text) / 2f;
        float inside = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
        canvas.drawText(text, inside, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xOf(leftSeekBar.progress));
                float toRight = Math.abs(event.getX() - xOf(rightSeekBar.progress));
                touched = toLeft <= toRight ? leftSeekBar : rightSeekBar;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touched == leftSeekBar);
                }
                moveTouched(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    moveTouched(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touched != null) {
                    moveTouched(value);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, touched == leftSeekBar);
                    }
                    touched = null;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTouched(float value) {
        if (touched == leftSeekBar) {
            leftSeekBar.progress = Math.min(value, rightSeekBar.progress);
        } else {
            rightSeekBar.progress = Math.max(value, leftSeekBar.progress);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, true);
        }
    }
}
