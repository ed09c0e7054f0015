/*
 * Pages a ViewPager through a fixed list of views, using each view itself as the page key, so
 * isViewFromObject is an identity test. instantiateItem attaches the view at a position only if it
 * has no parent, and destroyItem detaches it again; saveState returns null, so no page state is
 * saved.
 */
package com.calnolor.im.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
  private List<View> views;

  public ViewPagerAdapter(List<View> views)
  {
    this.views = views;
  }

  @Override
  public void destroyItem(View container, int position, Object object)
  {
    ((ViewPager)container).removeView(this.views.get(position));
  }

  @Override
  public void finishUpdate(View container)
  {
  }

  @Override
  public int getCount()
  {
    return this.views.size();
  }

  @Override
  public int getItemPosition(Object object)
  {
    return super.getItemPosition(object);
  }

  @Override
  public Object instantiateItem(View container, int position)
  {
    this.views.get(position).getParent();
    // addView throws IllegalStateException for a view that already has a parent, so an already
    // attached view is returned as is.
    if (this.views.get(position).getParent() == null)
      ((ViewPager)container).addView(this.views.get(position));
    return this.views.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader)
  {
  }

  @Override
  public Parcelable saveState()
  {
    return null;
  }

  @Override
  public void startUpdate(View container)
  {
  }
}
