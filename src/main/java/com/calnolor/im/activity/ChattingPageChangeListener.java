package com.calnolor.im.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class ChattingPageChangeListener implements ViewPager.OnPageChangeListener
{
    final ChattingActivity activity;

    ChattingPageChangeListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public void onPageSelected(int arg0) {

    activity.currentPage = arg0;
    for (int i = 0; i < 4; i++) {
      if (arg0 == i) {
          ((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(2130837749);
      } else {
          ((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(2130837750);
      }
    }
    }
}
