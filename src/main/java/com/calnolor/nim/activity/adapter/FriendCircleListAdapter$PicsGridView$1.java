package com.calnolor.nim.activity.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calnolor.nim.utily.BitmapCache;

// 图片加载完成后设置图片
    class FriendCircleListAdapter$PicsGridView$1 implements BitmapCache.BitmapLoadListener
    {

      /**
       * Listener that sets a grid cell's image once its bitmap has loaded.
       */
      final FriendCircleListAdapter$PicsGridView gridView;
      private final ImageView imageView;

            @Override
            public final void onBitmapLoaded(Bitmap bitmap)
                {
                    imageView.setImageBitmap(bitmap);
                }

                  FriendCircleListAdapter$PicsGridView$1(FriendCircleListAdapter$PicsGridView picsgridview, ImageView imageview)
                  {
                      gridView = picsgridview;
                      imageView = imageview;
                  }
      }
