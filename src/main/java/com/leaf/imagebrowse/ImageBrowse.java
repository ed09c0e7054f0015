/*
 * Shows a full-screen popup that pages through a list of images with a ViewPager and a "n / total"
 * counter. getInstance stores the lists, the start index and the type, builds and colours the
 * PopupWindow, and then calls initView. initView creates one ImageCommonLayout per entry of mData
 * ahead of time, and the adapter only attaches and detaches those same views. For type 1, a menu
 * can open a save dialog. Choosing to save downloads the current page's address on a background
 * task into ImageCommonLayout.picSavePath.
 */
package com.leaf.imagebrowse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.rennodor.votelibrary.utils.MyAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowse implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private Context context;
	private TextView page_info;
	/**
	 * Full image addresses, one per page; getCount and the page counter both read its size.
	 */
	private List<String> mData = new ArrayList<String>();
	/**
	 * Preview addresses read only for type 2, by the same index as mData.
	 */
	private List<String> tempData = new ArrayList<String>();

	private MyPagerAdater mAdapter;
	private ViewPager image_pager;
	private int type;
	/**
	 * Prebuilt page views, filled by initView in mData order; the adapter indexes this list by
	 * pager position.
	 */
	private List<View> mViews = new ArrayList<View>();
	private LinearLayout top, h5_menu;
	/**
	 * Zero-based page shown first.
	 */
	private int index = 0;
	private PopupWindow popupWindow;

	@SuppressLint({ "InflateParams", "CutPasteId" })
	public PopupWindow getInstance(Context context, List<String> mData, List<String> tempData, int index, int type) {
		this.context = context;
		this.mData = mData;
		this.index = index;
		this.type = type;
		this.tempData = tempData;
		LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.imagebrowse, null);
		popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The background colour is chosen by comparing the app's package name with fixed names;
		// other packages keep the layout's default colours.
		if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))) {
			popupLayout.findViewById(R.id.top).setBackgroundColor(context.getResources().getColor(R.color.color_5da8de));
			popupLayout.findViewById(R.id.top_container).setBackgroundColor(context.getResources().getColor(R.color.color_5da8de));
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_5da8de)));
		} else if (context.getPackageName().equals("com.calnolor.jttxl")) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.title_btn)));
		} else if (context.getPackageName().equals("com.bramero.shandong")) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.sd_status_bar)));
			popupLayout.findViewById(R.id.top_container).setBackgroundColor(context.getResources().getColor(R.color.sd_status_bar));
		}

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
		popupWindow.update();
		popupLayout.setFocusableInTouchMode(true);
		popupLayout.setOnClickListener(this);
		// initView runs after popupWindow is created, because each page receives this reference so
		// that a tap can dismiss it.
		initView(popupLayout);
		return popupWindow;
	}

	private void initView(View view) {
		mAdapter = new MyPagerAdater();
		image_pager = (ViewPager) view.findViewById(R.id.all_iamge);
		page_info = (TextView) view.findViewById(R.id.page_info);
		top = (LinearLayout) view.findViewById(R.id.top);
		if (!context.getPackageName().equals("com.bramero.shandong")) {
			// Pads the top bar by the status-bar height so its content sits below the status bar.
			top.setPadding(0, TitleBarUtils.getStatusHeight((Activity) context), 0, 0);
		}

		h5_menu = (LinearLayout) view.findViewById(R.id.h5_menu);
		// Type 1 shows the save menu only for four package names read from resources. Type 2 hides
		// the menu and the whole top bar. Any other type leaves the layout as inflated.
		switch (type) {
		case 1:// 从h5调起的
			if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))
					|| context.getPackageName().equals(context.getResources().getString(R.string.ochat))
					|| context.getPackageName().equals(context.getResources().getString(R.string.shengwei))
					|| context.getPackageName().equals(context.getResources().getString(R.string.shengwei_jstx))) {
				h5_menu.setVisibility(View.VISIBLE);
				h5_menu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves the page that is visible now, not the starting index.
						saveH5Img(mData.get(image_pager.getCurrentItem()));
					}
				});
			}
			break;
		case 2:
			h5_menu.setVisibility(View.INVISIBLE);
			top.setVisibility(View.GONE);
			break;
		}

		// Type 1 passes an empty preview, so no preview is loaded. Type 2 needs tempData to be at
		// least as long as mData, or get throws. For other types the view is added but setViewData
		// is never called, so that page loads nothing.
		for (int a = 0; a < mData.size(); a++) {
			ImageCommonLayout layout = new ImageCommonLayout(context);
			mViews.add(layout);
			switch (type) {
			case 1:// 从h5调起的
				layout.setViewData("", mData.get(a), popupWindow, type);
				break;
			case 2:
				layout.setViewData(tempData.get(a), mData.get(a), popupWindow, type);
				break;
			}
		}
		image_pager.setOnPageChangeListener(this);
		image_pager.setAdapter(mAdapter);
		view.findViewById(R.id.ll_cancel).setOnClickListener(this);
		image_pager.setCurrentItem(index);
		// The counter is set directly because setCurrentItem need not call onPageSelected, for
		// example for index 0 on a new pager.
		setIndex(index);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setIndex(position);
	}

	private void setIndex(int position) {
		// Converts to one-based text: position 2 with five images shows "3 / 5".
		page_info.setText(position + 1 + " / " + mData.size());
	}

	class MyPagerAdater extends PagerAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return v == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view and keeps it in mViews, so returning to a page reuses it with
			// its image already loaded.
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		// The popup root also sends clicks here, but only the cancel control dismisses.
		if (v.getId() == R.id.ll_cancel) {
			popupWindow.dismiss();
		}
	}

	@SuppressWarnings("serial")
	public void saveH5Img(final String filePath) {
		// The two labels are "save image" and "cancel"; the click handler compares against these
		// same literals, so they must stay in sync.
		final String[] items = "保存图片;取消".split(";");
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("保存图片")) {
					loadImageFromUrl(filePath);
				} else if (items[which].equals("取消")) {
					dialog.dismiss();
				}

			}
		});
		builder.create().show();
	}

	void loadImageFromUrl(final String imageUrl) {
		// Runs the download and file writes off the main thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String fileName = "";
				if (imageUrl != null && imageUrl.length() != 0) {
					// Takes the text after the last slash, so ".../img/a.png" gives "a.png"; with
					// no slash, lastIndexOf returns -1 and the whole string is used.
					fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				}
				File filePic1 = new File(ImageCommonLayout.picSavePath);
				if (!filePic1.exists()) {
					filePic1.mkdirs();
				}
				// Concatenation works because picSavePath ends with "/".
				String savePath = ImageCommonLayout.picSavePath + fileName;

				File targetFile = new File(ImageCommonLayout.picSavePath, fileName);
				try {
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					FileOutputStream fos = new FileOutputStream(targetFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					InputStream inputStream = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					byte[] buf = new byte[1024];
					int temp;
					// Copies up to 1024 bytes per read until read returns -1 at end of stream.
					while ((temp = bis.read(buf)) != -1) {
						bos.write(buf, 0, temp);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					inputStream.close();
					bis.close();
					conn.disconnect();

					CommonUtils.showToast(context, "图片已保存到" + savePath);
					// Asks the media scanner to index the new file so that gallery apps list it.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(savePath)));
					context.sendBroadcast(intent);

				} catch (Exception e) {
					Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
					// Removes any partly written file so that a failed save leaves no truncated
					// image behind.
					if (new File(ImageCommonLayout.picSavePath, fileName).exists()) {
						new File(ImageCommonLayout.picSavePath, fileName).delete();
					}
					CommonUtils.showToast(context, "图片保存失败");
				}
				return null;
			}

		}.execute();

	};
}
