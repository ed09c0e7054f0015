package com.calnolor.jttxl.ui.im.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.operate.IMShowImageActivity;
import com.calnolor.jttxl.ui.im.webview.GestureImageView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 聊天大图浏览：每页一张图片（本地原图或服务器上的图片），加载前先显示消息中的缩略图（audioInfo 为
 * Base64 的小图）。点击图片关闭浏览。
 */
public class IMShowImagePagerAdapter extends PagerAdapter {

    private List<String> contentPaths;
    private List<String> audioInfos;
    private IMShowImageActivity activity;

    public IMShowImagePagerAdapter(List<String> contentPaths, List<String> audioInfos, IMShowImageActivity activity) {
        this.contentPaths = contentPaths;
        this.audioInfos = audioInfos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return contentPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GestureImageView imageView = new GestureImageView(activity);
        BitmapDrawable thumb = thumbnailOf(position);
        String path = contentPaths.get(position);
        // A path that exists on disk is loaded as a File. Otherwise the string itself is handed to
        // Glide to fetch.
        Object source = new File(path).exists() ? new File(path) : path;
        // The thumbnail serves as both placeholder and error image, so a failed load still shows
        // the small picture. Without a thumbnail, a failure shows empty_photo.
        if (thumb != null) {
            Glide.with(activity).load(source).placeholder(thumb).error(thumb).into(imageView);
        } else {
            Glide.with(activity).load(source).error(R.drawable.empty_photo).into(imageView);
        }
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The cached "bitmapTemp" entry is dropped before the activity closes.
                ACache.get(activity).remove("bitmapTemp");
                activity.finish();
                activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        // The view itself is the page key returned below; isViewFromObject relies on comparing
        // identity.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    private BitmapDrawable thumbnailOf(int position) {
        // audioInfos may be null or shorter than contentPaths. Missing or null entries simply give
        // no thumbnail.
        if (audioInfos == null || position >= audioInfos.size() || audioInfos.get(position) == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(audioInfos.get(position), Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
