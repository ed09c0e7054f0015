package cn.trinea.android.view.autoscrollviewpager;

/*
 * Stand-in for trinea's RecyclingPagerAdapter (android-auto-scroll-view-pager, which no
 * registry serves): a PagerAdapter whose pages are built by getView and whose removed page
 * views are kept and handed back to getView for reuse.
 */

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> recycled = new ArrayList<View>();

    /**
     * @param convertView a page view removed earlier, to reuse, or null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        recycled.clear();
        super.notifyDataSetChanged();
    }
}
