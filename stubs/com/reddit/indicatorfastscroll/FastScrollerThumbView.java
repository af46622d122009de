// Stand-in for com.reddit.indicatorfastscroll.FastScrollerThumbView (library
// "IndicatorFastScroll" by Reddit), which no registry serves. Only the members the project calls.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bubble beside a {@link FastScrollerView} that shows the indicator being touched. */
public class FastScrollerThumbView extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private int centerY;

    public FastScrollerThumbView(Context context) {
        this(context, null);
    }

    public FastScrollerThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        // No attributes are read from attrs: the bubble's colour, text colour and text size are
        // fixed here, while the library's thumb view takes them from its style attributes.
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.BLUE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40f);
    }

    public void setupWithFastScroller(FastScrollerView fastScrollerView) {
        fastScrollerView.getItemIndicatorSelectedCallbacks().add((indicator, indicatorCenterY, itemPosition) -> {
            text = indicator instanceof FastScrollItemIndicator.Text
                    ? ((FastScrollItemIndicator.Text) indicator).getText() : null;
            centerY = indicatorCenterY;
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        float radius = getWidth() / 2f;
        float cy = Math.max(radius, Math.min(getHeight() - radius, centerY));
        canvas.drawCircle(radius, cy, radius, thumbPaint);
        canvas.drawText(text, radius, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
