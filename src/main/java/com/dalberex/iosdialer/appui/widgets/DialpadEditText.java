/*
 * Provides a single-line, centered phone-number field that does not open the soft keyboard on
 * focus. It keeps at most one text watcher, which forwards the whole current text to a
 * TextChangeListener on every change. It also moves the cursor to the end whenever text is set.
 */
package com.dalberex.iosdialer.appui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class DialpadEditText extends AppCompatEditText {

  private TextWatcher textWatcher;

  public DialpadEditText(
      Context context,
      AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public DialpadEditText(
      Context context,
      AttributeSet attributeSet,
      Integer defStyle) {
    super(context, attributeSet, defStyle);
    setMaxLines(1);
    setSingleLine(true);
    setShowSoftInputOnFocus(false);
    setBackgroundColor(Color.TRANSPARENT);
    setTextAlignment(TEXT_ALIGNMENT_CENTER);
    setInputType(InputType.TYPE_CLASS_PHONE);
    canScrollHorizontally(1);
  }

  public void clearTextWatcher() {
    if (textWatcher != null) {
      removeTextChangedListener(textWatcher);
      textWatcher = null;
    }
  }

  public void setOnTextChangedListener(
      final TextChangeListener textChangedListener) {
    // The previous watcher is removed before the new one is added, so repeated calls never leave
    // two watchers firing.
    if (textWatcher != null) {
      DialpadEditText.this.removeTextChangedListener(textWatcher);
    }
    textWatcher = createTextWatcher(textChangedListener);
    DialpadEditText.this.addTextChangedListener(textWatcher);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    super.setText(text, type);
    // The cursor lands at the end; the minimum guards against stored text shorter than the text
    // passed in, for example after an input filter trims it.
    if (text != null && this.getText() != null) {
      setSelection(Math.min(text.length(), this.getText().length()));
    }
  }

  private TextWatcher createTextWatcher(final TextChangeListener textChangeListener) {
    return new TextWatcher() {
      @Override
      public void afterTextChanged(
          Editable editable) {
      }

      @Override
      public void beforeTextChanged(
          CharSequence cs,
          int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(
          CharSequence cs,
          int i, int i1, int i2) {
        // Only this callback is forwarded, and it passes the full text rather than the changed
        // range.
        textChangeListener.onTextChanged2(cs.toString());
      }
    };
  }

  public interface TextChangeListener {

    void onTextChanged2(String value);
  }
}
