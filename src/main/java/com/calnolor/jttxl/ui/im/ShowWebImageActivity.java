package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.webview.GestureImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * H5 页面中的图片浏览（JS 接口 14）：image_urls 为图片地址（JSON 数组或逗号分隔），position 为打开时的序号。
 * 可左右翻页、缩放，显示"当前/总数"，点击图片关闭。
 */
public class ShowWebImageActivity extends Activity implements ViewPager.OnPageChangeListener {

    private List<String> imageUrls = new ArrayList<String>();
    private TextView pageNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = parseUrls(getIntent().getStringExtra("image_urls"));
        int position = 0;
        try {
            // A missing extra throws NullPointerException and a non-number NumberFormatException;
            // both fall back to 0.
            position = Integer.parseInt(getIntent().getStringExtra("position").trim());
        } catch (Exception e) {
            position = 0;
        }
        // Also covers an empty list, where any position resets to 0 and the pager shows nothing.
        if (position < 0 || position >= imageUrls.size()) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        // ViewPager needs an id to save and restore its current page when the activity is
        // recreated.
        viewPager.setId(R.id.web_image_viewpager);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageNumberText = new TextView(this);
        pageNumberText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24dp in pixels, e.g. 48 px at density 2.
        numberParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(pageNumberText, numberParams);
        setContentView(root);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setOnPageChangeListener(this);
        // The adapter must be set first; ViewPager ignores setCurrentItem without one.
        viewPager.setCurrentItem(position);
        // onPageSelected is not called for a starting page that is already current (position 0),
        // so the counter is set directly.
        updatePageNumber(position);
    }

    static List<String> parseUrls(String value) {
        List<String> urls = new ArrayList<String>();
        if (value == null || value.trim().length() == 0) {
            return urls;
        }
        String text = value.trim();
        // A leading [ is tried as a JSON array; if that fails, the whole text, brackets included,
        // is split by commas, so "[a,b" gives "[a" and "b".
        if (text.startsWith("[")) {
            try {
                urls.addAll(JSON.parseArray(text, String.class));
                return urls;
            } catch (Exception e) {
                // 不是 JSON 数组时按逗号分隔处理
            }
        }
        // Pieces are trimmed and blank ones skipped: " a, ,b " gives a and b.
        for (String url : text.split(",")) {
            if (url.trim().length() > 0) {
                urls.add(url.trim());
            }
        }
        return urls;
    }

    private void updatePageNumber(int position) {
        // position is 0-based, so the third of three images shows "3 / 3".
        pageNumberText.setText(imageUrls.isEmpty() ? "" : (position + 1) + " / " + imageUrls.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePageNumber(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GestureImageView imageView = new GestureImageView(ShowWebImageActivity.this);
            Glide.with(ShowWebImageActivity.this).load(imageUrls.get(position)).error(R.drawable.empty_photo).into(imageView);
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
