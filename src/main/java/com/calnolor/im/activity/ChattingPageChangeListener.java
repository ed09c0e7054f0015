/*
 * Keeps the activity's currentPage in step with the emoji ViewPager and marks the matching one of
 * four page indicators.
 */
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

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {

    // The emoji item listener reads currentPage to decide which cells to ignore.
    activity.currentPage = position;
    // pageIndicators must hold at least four entries; the selected one gets one background and the
    // others get the second.
    for (int i = 0; i < 4; i++) {
      if (position == i) {
          ((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(2130837749);
      } else {
          ((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(2130837750);
      }
    }
    }
}
