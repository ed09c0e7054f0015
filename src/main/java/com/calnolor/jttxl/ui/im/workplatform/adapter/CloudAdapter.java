/*
 * Pages through cloud-disk images in a ViewPager that loops. Any size other than one gives
 * Integer.MAX_VALUE pages, and each position maps to an image by taking the position modulo the
 * list size. Each page is a zoomable PhotoView whose taps go to the hosting CloudPreviewActivity,
 * and its image is the item's big thumbnail, loaded through Glide.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.cloudmodel.model.CloudDiskInfo;
import com.calnolor.jttxl.ui.im.workplatform.CloudPreviewActivity;

import java.util.List;
import java.util.Stack;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 云盘图片切换
 */
public class CloudAdapter extends PagerAdapter {

    private Stack<View> viewCache = new Stack<View>();

    private List<CloudDiskInfo> diskInfos;

    private Activity activity;

    public CloudAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * A null list is ignored; a new list rebuilds every page because getItemPosition returns
     * POSITION_NONE.
     */
    public void setDiskInfos(List<CloudDiskInfo> diskInfos) {
        if (diskInfos != null) {
            this.diskInfos = diskInfos;
            notifyDataSetChanged();
        }
    }

    public int getDiskInfoCount() {
        return diskInfos == null ? 0 : diskInfos.size();
    }

    @Override
    public int getItemPosition(Object item) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (diskInfos == null) {
            return 0;
        } else {
            // For example, 5 images give Integer.MAX_VALUE pages, and position 12 shows 12 % 5 =
            // 2, the third image.
            return diskInfos.size() != 1 ? Integer.MAX_VALUE : 1;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            view = createPhotoView(position);
            // Pages fill the pager because -1 is MATCH_PARENT. A failure, such as an activity that
            // is not a CloudPreviewActivity, makes this method return null.
            container.addView(view, -1, -1);

        } catch (Exception e) {
            view = null;
        }
        return view;
    }

    /**
     * Refers only to the attacher of the most recently created page.
     */
    PhotoViewAttacher attacher;

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    /**
     * 根据position获取相对应位置的Photoview
     */
    private View createPhotoView(int position) {
        PhotoView pv = new PhotoView(VWeChatApplication.getInstance());
        CloudDiskInfo diskInfo = diskInfos.get(position % diskInfos.size());
        attacher = new PhotoViewAttacher(pv);
        // The activity must be a CloudPreviewActivity, which receives the view taps.
        attacher.setOnViewTapListener((CloudPreviewActivity) activity);
        // The share catalog id is used as the image URL after HTML-escaped &amp; is turned back
        // into &.
        loadImage(pv, diskInfo.getBigThumbnailUrl().replaceAll("(&amp;)", "&"));
        return pv;
    }

    private void loadImage(ImageView view, String url) {
        // The URL is kept in the view's tag; an empty URL shows the default picture as the
        // background instead of loading anything.
        view.setTag(R.id.imageloader_uri, url);
        if (StringUtils.isNotEmpty(url)) {
            Glide.with(activity).load(url).error(R.drawable.work_default_banner_pic).into(view);
        } else {
            view.setBackgroundResource(R.drawable.work_default_banner_pic);
        }
    }

}
