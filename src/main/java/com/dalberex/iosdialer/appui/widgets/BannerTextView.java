/*
 * Builds a text view styled in code as a notification banner, with padding, a text style, a
 * background shape and full-width layout params. When showBanner is called, it plays a wobble
 * animation on the view through AnimationHelper.
 */
package com.dalberex.iosdialer.appui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util2.AnimationHelper;
import com.dalberex.iosdialer.R;

public class BannerTextView extends AppCompatTextView {

  public BannerTextView(
      Context context,
      @Nullable
      AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BannerTextView(
      Context context,
      @Nullable
      AttributeSet attrs,
      Integer defStyleAttr) {
    super(
        context, attrs, defStyleAttr);
    // Padding is the _4sdp dimension plus 10 px on the sides and bottom, with 20 px more on top; a
    // dimension of 8 px gives 18 on three sides and 38 on top.
    int padding = getResources().getDimensionPixelSize(R.dimen._4sdp) + 10;
    this.setTextAlignment(
        View.TEXT_ALIGNMENT_VIEW_START);
    this.setPadding(
        padding, padding + 20, padding, padding);
    this.setTextAppearance(
        R.style.ColorPhone_Text_HeadlineCallBanner);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(
        layoutParams);
    this.setBackground(
        ContextCompat.getDrawable(
            context,
            R.drawable.notification_banner_shape));
  }

  public void showBanner() {
    new AnimationHelper(getContext()).wobble(this);
  }

}
