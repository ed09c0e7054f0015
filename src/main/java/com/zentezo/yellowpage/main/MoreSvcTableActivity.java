/*
 * Shows a grid of services picked by the "serviceType" intent extra: "near" loads services of type
 * "near" and turns on near mode, while "quick" loads services whose show type is "1". onCreate
 * must call loadServiceData before initActionBar and initGridView, because the title, services
 * list and nearMode set there are read when the action bar and adapter are built. Any other or
 * missing type calls finish, but onCreate still builds the views with the empty defaults.
 */
package com.zentezo.yellowpage.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.yellowpage.adapter.SvcGridViewAdapter;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.LineGridView;

import java.util.ArrayList;

public class MoreSvcTableActivity extends CustomActionBarActivity {

	private CustomActionBar actionBar;

	private Context context;

	private LineGridView gridView;

	private SvcGridViewAdapter adapter;

	/**
	 * Starts empty so the adapter has a list even when no known type was given; loadServiceData
	 * replaces this object rather than filling it.
	 */
	private ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();

	public int columnCount = 3;

	public int horizontalSpacing = 12;

	public int verticalSpacing = 12;

	public int itemWidth = 20;

	public int itemHeight = 20;

	private String title = "";

	/**
	 * Passed to the adapter; set to true only in the "near" branch.
	 */
	private boolean nearMode = false;

	private String serviceType;

	/**
	 * 初始化 ActionBar
	 * 
	 */
	private void initActionBar() {
		actionBar = getCustomActionBar();
		actionBar.setTextTitle(title);
		actionBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * 初始化 GridView
	 * 
	 */
	private void initGridView() {
		gridView = (LineGridView) findViewById(R.id.scv_table_view);

		// The adapter takes the services reference held at this moment, so a later reassignment of
		// services would not reach it.
		adapter = new SvcGridViewAdapter(context, services, nearMode);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asp_yp_svc_table_activity);

		context = this;

		loadServiceData();
		initActionBar();
		initGridView();

	}

	private void loadServiceData() {
		Intent intent = getIntent();
		serviceType = intent.getStringExtra("serviceType");

		if (serviceType != null) {
			// Each known type returns early, so the trailing finish() runs only for a null or
			// unrecognised type.
			if (serviceType.equals("near")) {

				services = ServiceDao.getInstance(context).loadByType("near");
				title = "我的附近";
				nearMode = true;
				return;
			} else if (serviceType.equals("quick")) {

				services = ServiceDao.getInstance(context).loadByShowType("1");
				title = "快捷服务";
				nearMode = false;
				return;
			}

		}
		// 未知或缺少服务类型时直接关闭页面
		finish();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity call from this activity plays the start transition.
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

}
