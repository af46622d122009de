// Stand-in for com.jaygoo.widget.OnRangeChangedListener (library "RangeSeekBar" by Jay-Goo),
// which no registry serves.
package com.jaygoo.widget;

/** Told when the range of a {@link RangeSeekBar} changes and when a thumb is grabbed or let go. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
