package com.calnolor.nim.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for nesting inside a scroll container: it measures all rows instead of scrolling.
 */
public class ListViewIn extends ListView
{
  public ListViewIn(Context context)
  {
    super(context);
  }

  public ListViewIn(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ListViewIn(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // 536870911 is the largest size a MeasureSpec holds, so with AT_MOST the list takes full
    // content height.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
  }
}
