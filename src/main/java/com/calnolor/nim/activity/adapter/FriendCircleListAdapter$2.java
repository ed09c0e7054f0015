package com.calnolor.nim.activity.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calnolor.nim.utily.BitmapCache;

// 图片加载完成后设置图片
  class FriendCircleListAdapter$2 implements BitmapCache.BitmapLoadListener
  {

    /**
     * Listener that puts the loaded bitmap into the single-picture view of a row.
     */
    final FriendCircleListAdapter adapter;
    private final ImageView imageView;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    FriendCircleListAdapter$2(FriendCircleListAdapter friendcirclelistadapter, ImageView imageview)
    {
        adapter = friendcirclelistadapter;
        imageView = imageview;
    }
}
