package com.calnolor.im.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages through a fixed list of views, one view per position.
 */
public class ViewPagerAdapter extends PagerAdapter
{
  private List<View> views;

  public ViewPagerAdapter(List<View> paramList)
  {
    this.views = paramList;
  }

  @Override
  public void destroyItem(View paramView, int paramInt, Object paramObject)
  {
    ((ViewPager)paramView).removeView(this.views.get(paramInt));
  }

  @Override
  public void finishUpdate(View paramView)
  {
  }

  @Override
  public int getCount()
  {
    return this.views.size();
  }

  @Override
  public int getItemPosition(Object paramObject)
  {
    return super.getItemPosition(paramObject);
  }

  @Override
  public Object instantiateItem(View paramView, int paramInt)
  {
    this.views.get(paramInt).getParent();
    // A view is added only when it has no parent, so one that is already attached is not added
    // twice.
    if (this.views.get(paramInt).getParent() == null)
      ((ViewPager)paramView).addView(this.views.get(paramInt));
    return this.views.get(paramInt);
  }

  @Override
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    // Works because instantiateItem returns the page view itself as the key.
    return paramView == paramObject;
  }

  @Override
  public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader)
  {
  }

  @Override
  public Parcelable saveState()
  {
    // Nothing is saved, so page state is not restored.
    return null;
  }

  @Override
  public void startUpdate(View paramView)
  {
  }
}
