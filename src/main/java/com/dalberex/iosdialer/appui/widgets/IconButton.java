/*
 * A floating action button that flips its activated state on every click and swaps between an
 * inactive and an active icon taken from its styled attributes. Every click listener handed to it
 * is wrapped, so the toggle runs first and the caller's listener then gets the click.
 */
package com.dalberex.iosdialer.appui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.dalberex.iosdialer.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class IconButton extends FloatingActionButton {

  private final int inactiveResId;
  private final int activeResId;

  public IconButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public IconButton(Context context, AttributeSet attrs, Integer defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray a = null;
    try {
      a = context.obtainStyledAttributes(
          attrs, R.styleable.IconButton, defStyleAttr, 0);
      // A missing resource gives -1, which the code below treats as no icon.
      inactiveResId = a.getResourceId(1, -1);
      activeResId = a.getResourceId(0, -1);
    } finally {
      if (a != null) a.recycle();
    }

    setElevation(0f);
    setCompatElevation(0f);

    // The tint is chosen once, here: an enabled button keeps an existing tint or gets blue, and a
    // disabled one gets dark gray. Later changes to the enabled state do not update it.
    ImageViewCompat.setImageTintList(
        this,
        isEnabled()
            ? (getImageTintList() != null
            ? getImageTintList()
            : ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.blue_foreground)))
            : ColorStateList.valueOf(
                ContextCompat.getColor(context, android.R.color.darker_gray)));

    if (inactiveResId != -1) {
      setImageDrawable(ContextCompat.getDrawable(context, inactiveResId));
    }
    // Installs the toggling click handler even without an external listener
    setOnClickListener(IconButton::onDefaultClick);
  }

  private static void onDefaultClick(View v) {
  }

  private void performToggle(
      @Nullable View.OnClickListener clickListener, @Nullable View view) {
    // Activation flips before the listener runs, so the listener sees the new state.
    setActivated(!isActivated());
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  @Override
  public void setActivated(boolean activated) {
    super.setActivated(activated);
    // Without an active icon the image stays as it was; otherwise activated shows activeResId and
    // not activated shows inactiveResId.
    if (activeResId != -1) {
      setImageResource(isActivated() ? activeResId : inactiveResId);
    }
  }

  @Override
  public void setOnClickListener(
      @Nullable View.OnClickListener l) {
    // Even a null listener is wrapped, so clicks still toggle the state.
    super.setOnClickListener(v -> performToggle(l, v));
  }
}
