// Stand-in for com.jaygoo.widget.SeekBar (library "RangeSeekBar" by Jay-Goo), which no registry
// serves: one thumb of a RangeSeekBar.
package com.jaygoo.widget;

/** One thumb of a {@link RangeSeekBar}; it holds the value at which it stands. */
public class SeekBar {
    float progress;

    public float getProgress() {
        return progress;
    }
}
