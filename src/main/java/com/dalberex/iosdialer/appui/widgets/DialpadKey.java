/*
 * Draws one dialpad key as a large digit above a small row of letters or an icon, built in code
 * inside a ConstraintLayout. The key value comes from the first styleable attribute. Through
 * setDigit it fixes the digit text, the sizes, the letter text or icon, and the Android key code
 * that getKeyCode reports. A text color in the second attribute is applied later by applyStyle,
 * which also tints the icons for 0, 1 and * and then recycles the attribute array.
 */
package com.dalberex.iosdialer.appui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbUtils;

public class DialpadKey
    extends ConstraintLayout {

  private TextView digitView;
  private TextView letterView;

  /**
   * Android key code for the digit; it stays 0 until setDigit meets one of the twelve values it
   * knows.
   */
  private int keyCode;

  public DialpadKey(Context context,
      AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DialpadKey(Context context,
      AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews(context, attrs, defStyle);
  }

  private void setupViews(Context context, AttributeSet attrs, int defStyle) {
    // Both child text views are built with the key's own attrs and style, so text attributes set
    // on the key in XML also style both of them.
    digitView = new TextView(context, attrs, defStyle);
    // Generated ids are needed because ConstraintSet connects views by id.
    digitView.setId(View.generateViewId());
    letterView = new TextView(context, attrs, defStyle);
    letterView.setId(View.generateViewId());

    ConstraintLayout.LayoutParams digitLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout
        .LayoutParams
        .WRAP_CONTENT, ConstraintLayout
        .LayoutParams
        .WRAP_CONTENT);
    addView(digitView, digitLayoutParams);

    ConstraintLayout.LayoutParams letterLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout
        .LayoutParams
        .WRAP_CONTENT, ConstraintLayout
        .LayoutParams
        .WRAP_CONTENT);
    addView(letterView, letterLayoutParams);

    ConstraintSet constraintSet = new ConstraintSet();
    // Cloning copies the current children's params into the set, so the connections below add to
    // them.
    constraintSet.clone(this);

    constraintSet.connect(digitView.getId(),
        ConstraintSet.TOP, ConstraintSet.PARENT_ID,
        ConstraintSet.TOP);

    constraintSet.connect(digitView.getId(),
        ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
        ConstraintSet.BOTTOM);

    constraintSet.connect(digitView.getId(),
        ConstraintSet.START, ConstraintSet.PARENT_ID,
        ConstraintSet.START);
    constraintSet.connect(digitView.getId(),
        ConstraintSet.END, ConstraintSet.PARENT_ID,
        ConstraintSet.END);

    // The letters sit below the digit, and both are centered horizontally.
    constraintSet.connect(letterView.getId(),
        ConstraintSet.TOP, digitView.getId(),
        ConstraintSet.BOTTOM);

    constraintSet.connect(letterView.getId(),
        ConstraintSet.START, ConstraintSet.PARENT_ID,
        ConstraintSet.START);
    constraintSet.connect(letterView.getId(),
        ConstraintSet.END, ConstraintSet.PARENT_ID,
        ConstraintSet.END);

    // A packed vertical chain keeps the digit and the letters together as one block, centered
    // vertically in the key.
    constraintSet.createVerticalChain(ConstraintSet.PARENT_ID,
        ConstraintSet.TOP, ConstraintSet.PARENT_ID,
        ConstraintSet.BOTTOM, new int[]{digitView.getId(),
            letterView.getId()}, null, ConstraintSet.CHAIN_PACKED);
    constraintSet.setVerticalBias(digitView.getId(), 0.5f);
    constraintSet.applyTo(this);

    // Index 0 of the DialpadKey styleable holds the key value, and index 1 holds its text color.
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.DialpadKey);
    final String digitText = a.getString(0);
    setDigit(digitText);

    // Apply the styled text color shortly after, once the view is attached
    NbbUtils.runOnUiThread(() -> applyStyle(a, digitText), 100L);
  }

  private void applyStyle(
      TypedArray a, String digitText
  ) {
    // If the key is not attached by the time this runs, no color or tint is applied, but the array
    // is still recycled at the end.
    if (this.isAttachedToWindow()) {
      if (a.hasValue(1)) {
        int textColor = a.getColor(1,
            Color.BLACK);
        digitView.setTextColor(textColor);
        letterView.setTextColor(textColor);

        // The drawables set by setDigit are replaced with fresh ones tinted to the text color;
        // SRC_IN keeps each icon's shape and paints it fully in that color.
        if (digitText.equalsIgnoreCase(
            "0")) {
          Drawable d = ContextCompat.getDrawable(
              getContext(), R.drawable.add_symbol_18);
          if (d != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            d.setColorFilter(porterDuffColorFilter);
            letterView.setBackground(
                d);
          }

        } else if (digitText.equalsIgnoreCase(
            "1")) {
          Drawable d = ContextCompat.getDrawable(
              getContext(), R.drawable.voicemail_vector);
          if (d != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            d.setColorFilter(porterDuffColorFilter);
            letterView.setBackground(
                d);
          }
        } else if (digitText.equalsIgnoreCase(
            "*")) {
          Drawable d = ContextCompat.getDrawable(
              getContext(), R.drawable.baseline_aster2_26);
          if (d != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            d.setColorFilter(porterDuffColorFilter);
            digitView.setBackground(
                d);
          }
          // Re-applies the smaller asterisk size that setDigit set.
          digitView.setTextSize(2,
              13);
        }
      }
    }
    // The array is recycled here rather than in setupViews because this runs later and still reads
    // from it; nothing may use it afterwards.
    a.recycle();
  }

  public String getDigit() {
    // Returns the digit view's text; setDigit never sets it for "*".
    return digitView.getText().toString();
  }

  public void setDigit(String value) {
    // The asterisk is shown as a drawable, not as text.
    if (!value.equalsIgnoreCase(
        "*")) {
      digitView.setText(value);
    }
    // Sizes are set for every key first; the "*" case then shrinks the digit view and hides the
    // letters.
    digitView.setTextSize(2,
        30);
    letterView.setTextSize(2,
        10);
    // Matching here is exact, unlike the case-insensitive checks in applyStyle. "0" and "1" get
    // icons in the letter row, 2 to 9 get their letter strings, and "#" hides the letter row.
    switch (value) {
      case "0" -> {
        keyCode = KeyEvent.KEYCODE_0;
        letterView.setBackgroundResource(
            R.drawable.add_symbol_18);
      }
      case "1" -> {
        keyCode = KeyEvent.KEYCODE_1;
        letterView.setBackgroundResource(
            R.drawable.voicemail_vector);
      }
      case "2" -> {
        keyCode = KeyEvent.KEYCODE_2;
        letterView.setText(getContext().getString(R.string.dialpad_2_letters));
      }
      case "3" -> {
        keyCode = KeyEvent.KEYCODE_3;
        letterView.setText(getContext().getString(R.string.dialpad_3_letters));
      }
      case "4" -> {
        keyCode = KeyEvent.KEYCODE_4;
        letterView.setText(getContext().getString(R.string.dialpad_4_letters));
      }
      case "5" -> {
        keyCode = KeyEvent.KEYCODE_5;
        letterView.setText(getContext().getString(R.string.dialpad_5_letters));
      }
      case "6" -> {
        keyCode = KeyEvent.KEYCODE_6;
        letterView.setText(getContext().getString(R.string.dialpad_6_letters));
      }
      case "7" -> {
        keyCode = KeyEvent.KEYCODE_7;
        letterView.setText(getContext().getString(R.string.dialpad_7_letters));
      }
      case "8" -> {
        keyCode = KeyEvent.KEYCODE_8;
        letterView.setText(getContext().getString(R.string.dialpad_8_letters));
      }
      case "9" -> {
        keyCode = KeyEvent.KEYCODE_9;
        letterView.setText(getContext().getString(R.string.dialpad_9_letters));
      }
      case "*" -> {
        keyCode = KeyEvent.KEYCODE_STAR;
        digitView.setBackgroundResource(
            R.drawable.baseline_aster2_26);
        digitView.setTextSize(2,
            13);
        letterView.setVisibility(
            View.GONE);
      }
      case "#" -> {
        keyCode = KeyEvent.KEYCODE_POUND;
        letterView.setVisibility(
            View.GONE);
      }
      // Any other value keeps the previous key code and letter content.
      default -> {
      }
    }
  }

  public int getKeyCode() {
    return keyCode;
  }
}
