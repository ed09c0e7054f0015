/*
 * Hosts three child activities, MySendTaskActivity, MyReciveTaskActivity and MyEndTaskActivity, as
 * pages of a ViewPager, using a LocalActivityManager to turn each child's window into a page view.
 * Tab clicks and page swipes both go through selectPage, which recolours the tabs, shows the
 * filter arrow only on page 1 and moves the pager. Tapping the second tab while it is already
 * current opens a dropdown list built from tabTitles. Picking an entry records it and calls
 * switchTab on the child activity looked up by the id it was started under.
 */
package com.calnolor.jttxl.ui.im.work;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivityGroup;
import com.calnolor.jttxl.ui.im.adapter.PopListAdapter;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 任务下发主Activity
 */
public class TaskMainActivity extends BaseActivityGroup implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Parallel lists: tabViews[i] and tabLines[i] belong to page i, in the order initViews adds
	 * them.
	 */
	List<TextView> tabViews = new ArrayList<TextView>();
	List<TextView> tabLines = new ArrayList<TextView>();
	List<View> pageViews = new ArrayList<View>();
	/**
	 * Written only by selectPage; the second tab's click compares it with 1 to choose between
	 * opening the filter and switching pages.
	 */
	private int currentPage = 0;
	/**
	 * Read from the "position" extra with default 1, so without that extra the screen opens on the
	 * second page.
	 */
	private int initialPosition = 0;
	/**
	 * Entries of the filter dropdown; the picked index is passed unchanged to switchTab.
	 */
	public int[] tabTitles = { R.string.task_default, R.string.task_unread,
			R.string.task_read, R.string.task_done };// 各Tab状态title

	/**
	 * Index of the last picked filter, starting at 0; it is highlighted again each time the
	 * dropdown opens.
	 */
	private int selectedFilter = 0;

	private LocalActivityManager activityManager;// 将该Activity内的元素转为子Views
	private ViewPager viewPager;//对应三个Tab
	private ViewPagerAdapter pagerAdapter;
	private ImageView receiveArrow;//接收下来帅选按钮Button
	public TextView receiveTabView;//接收下来Tab

	/*****************************************************
	 * 弹出窗口
	 *****************************************************/
	private PopupWindow filterPopup;
	private ListView popListView;
	private View popView;
	private PopListAdapter popAdapter;

	ACache cache6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_main);

		activityManager = getLocalActivityManager();
		// Passes the saved state to the manager before setupPages starts any child.
		activityManager.dispatchCreate(savedInstanceState);
		cache6 = ACache.get(TaskMainActivity.this);
		initialPosition = getIntent().getIntExtra("position", 1);
		initViews();// 初始化Views

		setupPages();
	}

	/**
	 * Each child is started under a fixed id, and onItemClick looks up "MyReciveTaskActivity" by
	 * that same id, so the two strings must match.
	 */
	private void setupPages() {
		findViewById(R.id.a_topbar_right_btn).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.ll_upadte_tv);
		tv.setTextSize(15.75f);
		tv.setText("新建");
		TextView tv_title = (TextView) findViewById(R.id.a_topbar_title_text);
		tv_title.setText("任务下发");
		tv_title.setTextSize(18.75f);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		
		// 在这里添加页面与页面跳转
		Intent intent = new Intent(this, MySendTaskActivity.class);
		Window myCircle1Activity = activityManager.startActivity(
				"MySendTaskActivity", intent);
		// The child's decor view becomes the page view shown by the ViewPager.
		View pageView1 = myCircle1Activity.getDecorView();
		pageViews.add(pageView1);

		intent = new Intent(this, MyReciveTaskActivity.class);
		Window myCircle2Activity = activityManager.startActivity(
				"MyReciveTaskActivity", intent);
		View pageView2 = myCircle2Activity.getDecorView();
		pageViews.add(pageView2);

		intent = new Intent(this, MyEndTaskActivity.class);
		Window myCircle3Activity = activityManager.startActivity(
				"MyEndTaskActivity", intent);
		View pageView3 = myCircle3Activity.getDecorView();
		pageViews.add(pageView3);

		// Swipes go through selectPage, so tab colours and currentPage follow the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		pagerAdapter = new ViewPagerAdapter((ArrayList<View>) pageViews);
		viewPager.setAdapter(pagerAdapter);
		// Runs after the adapter is set, so setCurrentItem has pages to move to.
		selectPage(initialPosition);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// VP
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// 我发出的
		TextView tabView = (TextView) findViewById(R.id.my_send_tv_tag);
		TextView tabLine = (TextView) findViewById(R.id.my_send_tv_line);
		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(0);
			}
		});
		tabViews.add(tabView);
		tabLines.add(tabLine);

		// 我收到的
		receiveTabView = (TextView) findViewById(R.id.my_recive_tv_tag);
		TextView tabLine2 = (TextView) findViewById(R.id.my_recive_tv_line);
		receiveArrow = (ImageView) findViewById(R.id.my_recive_arrow_iv);
		receiveTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == currentPage) {//如果当前页为我收到的
					showFilterPopup();// 显示筛选弹出框
				} else {
					selectPage(1);
				}
			}
		});
		tabViews.add(receiveTabView);
		tabLines.add(tabLine2);

		// 已完成
		TextView tabView3 = (TextView) findViewById(R.id.end_tv_tag);
		TextView tabLine3 = (TextView) findViewById(R.id.end_tv_line);
		tabViews.add(tabView3);
		tabLines.add(tabLine3);
		tabView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(2);
			}
		});
	}

	/**
	 * 选择page
	 * 
	 * @param position
	 */
	private void selectPage(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			if (i == position) {// 选中第几页
				tabViews.get(position).setTextColor(getResources().getColor(R.color.green));
				tabLines.get(position).setVisibility(View.VISIBLE);
			} else {// 没选中其他设为不绿
				tabViews.get(i).setTextColor(getResources().getColor(R.color.black));
				tabLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
		
		// 当前页是"我收到的"，显示筛选按钮
		if (1 == position) {
			receiveArrow.setVisibility(View.VISIBLE);
		} else {
			receiveArrow.setVisibility(View.GONE);
		}
		currentPage = position;
		// When the item changes, the pager reports it to onPageSelected, which runs selectPage
		// again with the same position; that second setCurrentItem leaves the pager where it is.
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;

		case R.id.a_topbar_right_btn:// 点击新建
			intent.setClass(this, NewCreateTaskActivity.class);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 重载onActivityResult方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (100 == requestCode
				&& resultCode == RESULT_OK) {
			setupPages();// 重新设置pages
		}
	}

	@Override
	protected void onPause() {
		// Writes "false" under the key "start" in the shared cache, as the detail screen does on
		// pause.
		cache6.put("start", "false");
		super.onPause();
	}

	private void showFilterPopup() {
		// Built once. The popup and its list are a third of the screen width: 1080 pixels gives
		// 360.
		if (filterPopup == null) {
			popView = VWeChatApplication.getInstance().layoutInflater.inflate(
					R.layout.list_popup, null);
			popListView = (ListView) popView.findViewById(R.id.popListView);

			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					width / 3, LayoutParams.WRAP_CONTENT);
			popListView.setLayoutParams(lp);

			filterPopup = new PopupWindow(receiveTabView, width / 3,
					LayoutParams.WRAP_CONTENT);
			filterPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.task_pop_bg));
			filterPopup.setOutsideTouchable(true);
			filterPopup.setFocusable(true);

			filterPopup.setContentView(popView);
		}

		// The adapter is created once; later openings only move the highlight to selectedFilter.
		if (popAdapter == null) {
			popAdapter = new PopListAdapter(this, tabTitles);
			popListView.setAdapter(popAdapter);
		}
		popAdapter.setSelectedPosition(selectedFilter);
		popAdapter.notifyDataSetChanged();// 改变选中的位置或者默认选中的位置。
		popListView.setOnItemClickListener(this);
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Opening is skipped if the dropdown is already showing, so repeated taps do not show it
		// twice.
		if (!filterPopup.isShowing())
			filterPopup.showAsDropDown(receiveTabView, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popAdapter.setSelectedPosition(position);
		popAdapter.notifyDataSetChanged();
		if (filterPopup != null)
			filterPopup.dismiss();

		// Stored so that the next opening highlights this entry; position 0 to 3 goes to the child
		// as the filter.
		selectedFilter = position;

		// 刷新筛选之后的界面
		((MyReciveTaskActivity) activityManager.getActivity("MyReciveTaskActivity"))
				.switchTab(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dropdown is dismissed and the key event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && filterPopup != null) {
			filterPopup.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WorkUtil.clearWorkWarn(this, 2);
	}
}
