package com.zentezo.yellowpage.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.entity.ADsEntity;

import java.util.ArrayList;

/**
 * Removed image views are pooled and reused for later pages.
 */
class ImageCycleView$ImageCycleAdapter extends PagerAdapter {

    /**
     * 广告图片
     **/
    ArrayList<ADsEntity> ads;
    private Context context;
    private ArrayList<ImageView> recycledViews = new ArrayList<ImageView>();
    /**
     * 图片点击事件接口
     **/
    ImageCycleView$ImageCycleViewListener listener;
    ImageCycleView cycleView;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final ImageView view = (ImageView) object;
        container.removeView(view);
        // Pooled for reuse by instantiateItem.
        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final String actBannerId = ads.get(position).getAct_bannerId();
        ImageView imageView = null;
        if (recycledViews.isEmpty()) {
            imageView = new ImageView(this.context != null ? this.context : container.getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Reuses the oldest pooled view. Its scale type and layout params remain from when it
            // was created.
            imageView = recycledViews.remove(0);
        }
        try {
            // Records the act id of the most recently instantiated page. The pager may instantiate
            // a neighbour rather than the visible page.
            cycleView.actId = ads.get(position).getAct_id();
        }catch (Exception e){
            e.printStackTrace();
        }
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the ad at the position this view was bound for.
                listener.onItemClick(ads.get(position), position, v);
            }
        });
        // The banner id is also the URI passed to the image loader below.
        imageView.setTag(actBannerId);
        container.addView(imageView);
        cycleView.imageLoader.displayImage(
                actBannerId, imageView,
                cycleView.displayOptions);
        return imageView;
    }

}
