package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.entity.ServiceEntity;

import java.util.ArrayList;

/**
 * One page per inner list. Each page is a grid showing that list's entries.
 */
class GridCycleView$GridCycleViewAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ArrayList<ServiceEntity>> datas;
    final GridCycleView gridView;

    /**
     * Keeps the given list itself, not a copy. updateData later clears and refills this same list.
     */
    public GridCycleView$GridCycleViewAdapter(GridCycleView gview, Context context, ArrayList datas) {
        this.gridView = gview;
        this.context = context;
        this.datas = datas;

    }

    /**
     * Replaces the contents in place, so the list reference kept by the constructor stays shared.
     */
    public void updateData(ArrayList<ArrayList<ServiceEntity>> datas) {
        ArrayList<ArrayList<ServiceEntity>> copy = new ArrayList<ArrayList<ServiceEntity>>(datas);
        this.datas.clear();
        this.datas.addAll(copy);
        GridCycleView$GridCycleViewAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CustomGridView) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // updated data always shows.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Builds a fresh grid for each page. destroyItem removes it again, so no page view is
        // reused.
        CustomGridView gridView = new CustomGridView(context);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Layout values come from the owning GridCycleView's attributes, read at creation time.
        gridView.setNumColumns(this.gridView.columns);
        gridView.setPadding(this.gridView.leftPadding, this.gridView.topPadding,
                this.gridView.rightPadding, this.gridView.bottomPadding);

        gridView.setVerticalSpacing(this.gridView.rowsPadding);
        // A transparent selector hides the default press highlight on grid cells.
        gridView.setSelector(new ColorDrawable(0));
        ArrayList<ServiceEntity> dataList = datas.get(position);
        gridView.setAdapter(new GridCycleView$GridViewAdapter(this.gridView, context, dataList));
        gridView.setGravity(Gravity.CENTER);
        container.addView(gridView);
        return gridView;
    }

}
