// Stand-in for com.github.abdularis.civ.AvatarImageView (library "CircleImageView" by abdularis),
// which no registry serves. Only the members the project calls.
package com.github.abdularis.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A circular avatar: the image clipped to a circle, or the text's initial on a coloured circle. */
public class AvatarImageView extends ImageView {
    public static final int SHOW_INITIAL = 1;
    public static final int SHOW_IMAGE = 2;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Rect textBounds = new Rect();
    private String text = "";
    private int state = SHOW_INITIAL;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setAvatarBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (state == SHOW_IMAGE && getDrawable() != null) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        String initial = text.trim().isEmpty() ? "" : text.trim().substring(0, 1).toUpperCase();
        if (!initial.isEmpty()) {
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(initial, 0, initial.length(), textBounds);
            canvas.drawText(initial, cx, cy + textBounds.height() / 2f, textPaint);
        }
    }
}
