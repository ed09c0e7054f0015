package com.calnolor.im.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Fills the avatar with the loaded bitmap, or with the default resource when loading fails.
 */
class PersonGridAdapter$3 extends SimpleImageLoadingListener
{
  final PersonGridAdapter adapter;

  PersonGridAdapter$3(PersonGridAdapter paramPersonGridAdapter)
  {
    this.adapter = paramPersonGridAdapter;
  }

  @Override
  public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
  {
    // The bitmap is set explicitly on the view that was passed in, which must be an ImageView.
    super.onLoadingComplete(paramString, paramView, paramBitmap);
    ((ImageView)paramView).setImageBitmap(paramBitmap);
  }

  @Override
  public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
  {
    super.onLoadingFailed(paramString, paramView, paramFailReason);
    ((ImageView)paramView).setImageResource(2130837743);
  }
}
