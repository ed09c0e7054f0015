/*
 * Shows one phone-number entry from the "entity" extra, with its name, logo, website and up to two
 * numbers. Tapping the website opens it in H5Activity, and tapping a number places a call.
 * onCreate must run loadEntity first, because initActionBar and initViews read the title, phones,
 * website and image options it fills. The activity is the click listener for the three rows and
 * tells them apart by view id.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 拼命详细页面显示
 * 
 * 
 */
public class NumSvcDetailActivity extends CustomActionBarActivity implements
		View.OnClickListener {

	private NumberEntity entity;
	private String name;
	private String website;
	private String phone;
	/**
	 * Stays null when the entity has only one phone.
	 */
	private String phone2;
	private String title;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageView logoView;
	private TextView netUrlView;
	private TextView phoneView;
	private TextView phone2View;
	private ImageView dialIcon1;
	private ImageView dialIcon2;
	private TextView nameView;
	private LinearLayout netInfoLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout phone2Layout;
	private CustomActionBar actionBar;
	private String lastPage;
	private String pageId;
	private YellowPageSharePreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_detail_layout);

		loadEntity();
		initActionBar();
		initViews();

		// 统计detailpage_local页面加载情况
		UsageLogger.logLoaded("detailpage_local", pageId, lastPage, null);
	}

	/**
	 * 读取Entity并初始化图片加载配置
	 */
	private void loadEntity() {
		Intent intent = getIntent();
		// The extras are dereferenced directly, so lastPage, entity and title must have been
		// supplied by the caller, as NumSvcActivity does.
		lastPage = intent.getExtras().getString("lastPage");
		entity = (NumberEntity) intent.getExtras().get("entity");
		title = intent.getExtras().getString("title");
		pageId = entity.getPageId();
		name = entity.getName();
		website = entity.getWebsite();
		// The first phone is read without a size check, so the entity must carry at least one
		// phone.
		phone = entity.getPhones().get(0).getPhone();

		if (entity.getPhones().size() > 1) {
			phone2 = entity.getPhones().get(1).getPhone();
		}

		preferences = YellowPageSharePreferences.getInstance(this);
		preferences.getWidth();
		imageLoader = ImageLoader.getInstance();
		// 初始化图片加载器
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions.Builder displaybuidBuilder = new DisplayImageOptions.Builder();
		displaybuidBuilder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
		displaybuidBuilder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
		displaybuidBuilder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
		displaybuidBuilder.imageScaleType(ImageScaleType.EXACTLY);
		// Corners are rounded with radius 18. Images are cached on disk but not in memory, and the
		// bundled icon shows while loading, for an empty URI and on failure.
		displaybuidBuilder.displayer(new RoundedBitmapDisplayer(18));
		displaybuidBuilder.cacheInMemory(false).cacheOnDisk(true);
		displayOptions = displaybuidBuilder.build();

	}

	/**
	 * 初始化actionbar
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
	 * 初始化界面显示元素
	 */
	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_numsvc_detail_name);
		nameView.setText(name);
		logoView = (ImageView) findViewById(R.id.iv_numsvc_detail_logo);

		imageLoader.displayImage(entity.getLogo(), logoView, displayOptions);

		netInfoLayout = (LinearLayout) findViewById(R.id.layout_detail_netinfo);
		netInfoLayout.setOnClickListener(this);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout_detail_phoneinfo);
		phoneLayout.setOnClickListener(this);
		phone2Layout = (RelativeLayout) findViewById(R.id.layout_detail_phoneinfo2);
		phone2Layout.setOnClickListener(this);

		netUrlView = (TextView) findViewById(R.id.tv_numsvc_detail_neturl);
		phoneView = (TextView) findViewById(R.id.tv_numsvc_detail_phonenum);
		phone2View = (TextView) findViewById(R.id.tv_numsvc_detail_phonenum2);

		dialIcon1 = (ImageView) findViewById(R.id.asp_yp_dial_icon1);
		dialIcon1.setImageResource(StytleConfig.dialIcon);
		dialIcon2 = (ImageView) findViewById(R.id.asp_yp_dial_icon2);
		dialIcon2.setImageResource(StytleConfig.dialIcon);

		// The website row is shown only for a value longer than one character; otherwise the whole
		// row is hidden, so it cannot be tapped.
		if (website != null && website.length() > 1) {
			netUrlView.setText(website);
		} else {
			netInfoLayout.setVisibility(View.GONE);
		}
		phoneView.setText(phone);

		// The second phone row is only ever made visible here, under the same
		// longer-than-one-character rule; its starting visibility comes from the layout.
		if (phone2 != null && phone2.length() > 1) {
			phone2Layout.setVisibility(View.VISIBLE);
			phone2View.setText(phone2);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// The three ids are distinct, so at most one of these checks matches a click.
		if (v.getId() == R.id.layout_detail_netinfo) {
			UsageLogger.logEvent("detailpage_local", "browse",
					entity.getPageId());
			// 浏览click
			intent = new Intent(NumSvcDetailActivity.this, H5Activity.class);
			intent.putExtra("urltype", 1);
			intent.putExtra("title", name);
			intent.putExtra("url", website);
			startActivity(intent);
		}

		if (v.getId() == R.id.layout_detail_phoneinfo) {
			// 拨打电话click
			UsageLogger.logEvent("detailpage_local", "dial", phone);
			if (phone != null && !"".equals(phone)) {
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		}

		if (v.getId() == R.id.layout_detail_phoneinfo2) {
			// Only the second number is trimmed before it is put into the tel: URI.
			String phone_num = phone2.trim();
			// 拨打电话click

			if (phone_num != null && !"".equals(phone_num)) {
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone_num));
				startActivity(intent);
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Plays the finish transition on every close, including the back button in the action bar.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

}
