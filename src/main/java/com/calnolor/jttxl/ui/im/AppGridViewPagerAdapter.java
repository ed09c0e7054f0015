/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the view for
 * a position and returns that same view as the page key, so isViewFromObject matches by identity
 * and destroyItem can detach it again.
 */
package com.calnolor.jttxl.ui.im;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AppGridViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    public AppGridViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views == null ? 0:views.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
