/*
 * A LinearLayout subclass whose layout, measure and size-change overrides each pass their
 * arguments straight to LinearLayout, so it lays out exactly like a plain LinearLayout while
 * giving a subclass point for these callbacks.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout
{
  private static final String TAG;

  static
  {
    TAG = ResizeLayout.class.getSimpleName();
  }

  /**
   * The two-argument constructor is the one that inflation from XML calls.
   */
  public ResizeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
  }
}
