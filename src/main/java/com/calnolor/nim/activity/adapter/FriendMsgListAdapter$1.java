package com.calnolor.nim.activity.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolor.nim.R;

/**
 * Loading listener that shows the loaded bitmap, or falls back to the default head when loading
 * fails.
 */
class FriendMsgListAdapter$1 extends SimpleImageLoadingListener
  {

    final FriendMsgListAdapter adapter;

    @Override// 加载完成后显示图片
     public void onLoadingComplete(String imageUri, View view,
      Bitmap loadedImage) {
         super.onLoadingComplete(imageUri, view, loadedImage);
         // The view is the ImageView passed to displayImage, so this cast holds.
         ImageView imageView = (ImageView)view;
         imageView.setImageBitmap(loadedImage);
     }

    @Override// 加载失败时显示默认img
     public void onLoadingFailed(String imageUri, View view,
             FailReason failReason) {
         super.onLoadingFailed(imageUri, view, failReason);
         ImageView imageView = (ImageView)view;
         imageView.setImageResource(R.drawable.unkonw_head);
     }

    FriendMsgListAdapter$1(FriendMsgListAdapter friendmsglistadapter)
    {
        super();
        adapter = friendmsglistadapter;
    }
}
