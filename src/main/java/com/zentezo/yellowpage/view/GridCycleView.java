package com.zentezo.yellowpage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

/**
 * Suppresses lint API-level warnings for the whole view.
 */
@SuppressLint("NewApi")
public class GridCycleView extends LinearLayout {
	private AutoNotifyViewPager pager;
	private ViewGroup dotGroup;
	private ImageView dotView = null;
	private ImageView[] dots = null;
	private GridCycleView$GridCycleViewAdapter adapter;
	Context context;
	int currentPage = 0;
	/**
	 * Columns per page. 4 is the default when the attribute is absent.
	 */
	public int columns = 4;
	public int leftPadding = 0;
	public int rightPadding = 0;
	public int topPadding = 0;
	public int bottomPadding = 0;
	int rowsPadding = 0;
	public boolean hideNearby = false;
	int iconResId;
	/**
	 * Reads the GridCycleView styleable attributes. Dimensions are cast to int, so fractional
	 * pixels are truncated.
	 */
	public GridCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.GridCycleView);

		columns = attrArray.getInt(R.styleable.GridCycleView_asp_yp_columns, 4);

		leftPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_leftPadding, 0);
		rightPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_rightPadding, 0);
		topPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_topPadding, 0);
		bottomPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_bottomPadding, 0);
		// Used as the vertical spacing between rows inside each page's grid.
		rowsPadding = (int) attrArray.getDimension(R.styleable.GridCycleView_asp_yp_rawsPadding, 0);
		// When true, each item name shown has every occurrence of "附近" removed.
		hideNearby = attrArray.getBoolean(R.styleable.GridCycleView_asp_yp_deleteNear, false);
		// Used as the placeholder, empty and failure image for every item icon.
		iconResId = attrArray.getResourceId(R.styleable.GridCycleView_asp_yp_icon,R.drawable.asp_yp_quick_svc_default_icon);
		LayoutInflater.from(context).inflate(R.layout.asp_yp_view_banner_content, this);
		pager = (AutoNotifyViewPager) findViewById(R.id.pager_banner);
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// The page indicator strip is always hidden in this view.
		dotGroup.setVisibility(View.GONE);
	}

	public GridCycleView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.asp_yp_view_banner_content, this);
		pager = (AutoNotifyViewPager) findViewById(R.id.pager_banner);
		dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		dotGroup.setVisibility(View.GONE);
	}

	/**
	 * 刷新轮循广告位图片Dot
	 */
	final void highlightDot(int position) {
		dots[position].setBackgroundResource(R.drawable.asp_yp_dot_focus);
		for (int i = 0; i < dots.length; i++) {
			if (position != i) {
				dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}
		}
	}

	/**
	 * Each inner list becomes one pager page. The first call creates and attaches the adapter.
	 * Later calls only replace the adapter's data and rebuild the pages.
	 */
	public void setDatas(ArrayList<ArrayList<ServiceEntity>> datas) {
		dotGroup.removeAllViews();
		int datasize = datas.size();
		dots = new ImageView[datasize];
		for (int i = 0; i < datasize; i++) {

			dotView = new ImageView(context);
			dots[i] = dotView;
		}
		if (adapter != null) {
			adapter.updateData(datas);
		} else {
			adapter = new GridCycleView$GridCycleViewAdapter(this,context, datas);
			pager.setAdapter(this.adapter);
		}

		 // A new listener is set on every call, replacing the previous one. It records the
		 // selected page in currentPage.
		 pager.setOnPageChangeListener(new GridCycleView$GuidePageChangeListener(this));
	}
}
