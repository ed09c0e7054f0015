package com.calnolor.im.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose layout, measure and size-change hooks only call the parent class; it adds no
 * behaviour.
 */
public class ResizeLayout extends LinearLayout
{
  private static final String TAG;

  static
  {
    TAG = ResizeLayout.class.getSimpleName();
  }

  public ResizeLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
  }

  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // The old and new sizes arrive here, so this is the place to react to a height change.
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
  }
}
