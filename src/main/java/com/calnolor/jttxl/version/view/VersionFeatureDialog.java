/*
 * Full-screen, non-cancelable dialog fragment that pages through version feature images in a
 * ViewPager with a circle indicator. showFeatures only builds a VersionFeaturePresenter, which
 * calls showDialog when features are due. showDialog must set the images and presenter before the
 * fragment creates its views. The close and config buttons, or a second swipe past the last page,
 * call the presenter's dismissFeature, which dismisses this dialog and records the features as
 * shown.
 */
package com.calnolor.jttxl.version.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.version.presenter.IVersionFeaturePresenter;
import com.calnolor.jttxl.version.presenter.VersionFeaturePresenter;
import com.calnolor.jttxl.view.CirclePageIndicator;

import java.util.List;

/**
 * 触发时机
 * 1. 检测上次的安装版本与当前版本是否一致
 * 1.1 有更新内容提示
 * 1.2 共有几个内容体 显示不同图片
 * 2. 无更新无任何显示
 * <p>
 * 记录对应key 用来校验版本特性是否显示过，特定版本特定用户显示一次
 */
public class VersionFeatureDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, IVersionFeatureView {
    private List<Integer> featureImages;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private boolean atLastPage;
    private int swipeCount;
    private IVersionFeaturePresenter presenter;

    public static void showFeatures(Activity activity) {
        // The presenter is not kept here; its constructor shows the dialog, and the dialog holds
        // the reference.
        new VersionFeaturePresenter(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is applied before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.version_feature, container);
        viewPager = (ViewPager) view.findViewById(R.id.version_features);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.config).setOnClickListener(this);
        setupViews();
        return view;
    }

    private void setupViews() {
        indicator.setFillColor(getResources().getColor(R.color.feature_fill));
        indicator.setStrokeColor(getResources().getColor(R.color.feature_stroke));
        // The adapter reads featureImages, which showDialog has already set.
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public IVersionFeatureView showDialog(List<Integer> featureImages, Activity activity, IVersionFeaturePresenter presenter) {
        this.featureImages = featureImages;
        this.presenter = presenter;
        // show commits a fragment transaction that runs later, so the images and presenter are in
        // place before onCreateView runs.
        show(activity.getFragmentManager(), "");
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While at rest on the last page, dragging toward a next page that doesn't exist reports
        // position == last with zero offset. The first such callback only counts, and the second
        // dismisses. Example with two images: settling on page 1 sets atLastPage; a drag then
        // brings callbacks at position 1, offset 0, raising swipeCount 0→1 and then 1→2 with
        // dismissFeature.
        if (atLastPage && position == featureImages.size() - 1 && Float.compare(positionOffset, 0.0f) == 0 && positionOffsetPixels == 0) {
            if (swipeCount++ > 0)
                presenter.dismissFeature();
            return;
        }
        // Any other scroll position resets the count, so only consecutive edge callbacks add up.
        swipeCount = 0;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // atLastPage changes only when scrolling stops, so it reflects the page the user settled
        // on.
        if (state == ViewPager.SCROLL_STATE_IDLE)
            atLastPage = viewPager.getCurrentItem() == featureImages.size() - 1;
        // Every state change resets the count, including the start of a new drag.
        swipeCount = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            // Both buttons take the same path, so closing and confirming both mark the features
            // shown.
            case R.id.config:
                presenter.dismissFeature();
                break;
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // featureImages is null until showDialog runs; a count of 0 keeps the pager empty
            // until then.
            return featureImages == null ? 0 : featureImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated without a parent and added by hand. The returned view is also
            // the key object that isViewFromObject compares.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_layout, null);
            view.setBackgroundResource(featureImages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
