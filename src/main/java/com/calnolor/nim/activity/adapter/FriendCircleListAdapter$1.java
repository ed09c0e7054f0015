package com.calnolor.nim.activity.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calnolor.nim.utily.BitmapCache;

// 图片加载完成后设置头像
  class FriendCircleListAdapter$1 implements BitmapCache.BitmapLoadListener
  {

    /**
     * Listener that puts the loaded avatar bitmap into the row's icon view.
     */
    final FriendCircleListAdapter adapter;
    private final ImageView imageView;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    FriendCircleListAdapter$1(FriendCircleListAdapter friendcirclelistadapter, ImageView imageview)
    {
        adapter = friendcirclelistadapter;
        imageView = imageview;
    }
}
