package com.zentezo.yellowpage.view;

/**
 * Tracks the selected grid page on the owning view.
 */
final class GridCycleView$GuidePageChangeListener implements
        AutoNotifyViewPager.OnPageChangeListener {

    final GridCycleView cycleView;
    GridCycleView$GuidePageChangeListener(GridCycleView gridCycleView) {
        cycleView = gridCycleView;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // currentPage is set before the dot highlight.
        cycleView.currentPage = position;
        cycleView.highlightDot(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
