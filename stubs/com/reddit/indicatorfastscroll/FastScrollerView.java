// Stand-in for com.reddit.indicatorfastscroll.FastScrollerView (library "IndicatorFastScroll" by
// Reddit), which no registry serves. Only the members the project calls.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A column of the indicators of a RecyclerView's sections. Touching one reports it, its centre and
 * the first list position it stands for to the callbacks, and (with the default scroller) scrolls
 * the list there.
 */
public class FastScrollerView extends View {

    /** Told which indicator the user touched. */
    public interface ItemIndicatorSelectedCallback {
        void onItemIndicatorSelected(FastScrollItemIndicator indicator, int indicatorCenterY, int itemPosition);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ItemIndicatorSelectedCallback> itemIndicatorSelectedCallbacks = new ArrayList<>();
    private final List<FastScrollItemIndicator> indicators = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private RecyclerView recyclerView;
    private Function1<Integer, FastScrollItemIndicator> getItemIndicator;
    private boolean useDefaultScroller = true;
    private FastScrollItemIndicator lastSelected;

    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateIndicators();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateIndicators();
        }
    };

    public FastScrollerView(Context context) {
        this(context, null);
    }

    public FastScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor reads nothing from attrs, so the indicator text is always blue and 30
        // pixels high; the library's FastScrollerView takes its text appearance and colours from
        // its style attributes.
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30f);
    }

    /**
     * Takes the indicators from the list: each position's indicator is asked for, and each run of
     * positions with the same indicator is listed once, at its first position.
     */
    public void setupWithRecyclerView(RecyclerView recyclerView,
            Function1<Integer, FastScrollItemIndicator> getItemIndicator) {
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            this.recyclerView.getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }
        this.recyclerView = recyclerView;
        this.getItemIndicator = getItemIndicator;
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(adapterObserver);
        }
        updateIndicators();
    }

    public void setUseDefaultScroller(boolean useDefaultScroller) {
        this.useDefaultScroller = useDefaultScroller;
    }

    public List<ItemIndicatorSelectedCallback> getItemIndicatorSelectedCallbacks() {
        return itemIndicatorSelectedCallbacks;
    }

    private void updateIndicators() {
        indicators.clear();
        positions.clear();
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter != null && getItemIndicator != null) {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                FastScrollItemIndicator indicator = getItemIndicator.invoke(position);
                if (indicator != null && !indicators.contains(indicator)) {
                    indicators.add(indicator);
                    positions.add(position);
                }
            }
        }
        invalidate();
    }

    private float rowHeight() {
        return indicators.isEmpty() ? 0f
                : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indicators.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = rowHeight();
        for (int i = 0; i < indicators.size(); i++) {
            FastScrollItemIndicator indicator = indicators.get(i);
            String text = indicator instanceof FastScrollItemIndicator.Text
                    ? ((FastScrollItemIndicator.Text) indicator).getText() : "";
            float centerY = getPaddingTop() + rowHeight * i + rowHeight / 2f;
            canvas.drawText(text, getWidth() / 2f, centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicators.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastSelected = null;
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        float rowHeight = rowHeight();
        int index = rowHeight <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / rowHeight);
        index = Math.max(0, Math.min(indicators.size() - 1, index));
        FastScrollItemIndicator indicator = indicators.get(index);
        if (!indicator.equals(lastSelected)) {
            lastSelected = indicator;
            int itemPosition = positions.get(index);
            int centerY = (int) (getPaddingTop() + rowHeight * index + rowHeight / 2f);
            if (useDefaultScroller && recyclerView != null) {
                recyclerView.scrollToPosition(itemPosition);
            }
            for (ItemIndicatorSelectedCallback callback : new ArrayList<>(itemIndicatorSelectedCallbacks)) {
                callback.onItemIndicatorSelected(indicator, centerY, itemPosition);
            }
        }
        return true;
    }
}
