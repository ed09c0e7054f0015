/*
 * Full-screen pager over the image files passed in the "pathList" extra, where the user marks each
 * image as selected or not and picks between sending originals or compressed copies.
 * getIntentValue must run before initViews, because the page count and both flag arrays come from
 * the intent. Each checkbox click rebuilds isSelectedArray from isSelected, and the send button
 * reads it. Every exit path calls setResult with code 2, and only the extra keys differ: "paths"
 * when backing out, "pathsList" (plus "tempList" when compressing) when sending.
 */
package com.rennodor.votelibrary.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.rennodor.utils.FileUtils;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.ui.GestureImageView;
import com.rennodor.votelibrary.ui.MyViewPager;
import com.rennodor.votelibrary.utils.LoadingDialog;
import com.rennodor.votelibrary.utils.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览大图
 *
 */
public class PreviewPictureActivity extends BaseVoteActivity
{
	/**
	 * One view per page, indexed like imageArray; filled by getWebImageViews and reset when its
	 * page becomes current.
	 */
	private GestureImageView[] mImageViews;
	/** 图片数量 */
	private int count;
	private MyViewPager viewPager;
	private Button btn_sure;
	private ImageView image_yt;
	private ImageView selectTv;
	private LinearLayout tx_yt;
	/**
	 * Per-page selection flags, all true at start, so every image begins selected.
	 */
	private boolean[] isSelected;
	/**
	 * Per-page original-image flags, all false at start; the last toggle is mirrored into
	 * image_yt's tag.
	 */
	private boolean[] isSelecteds;
	private ArrayList<String> imageArray;
	/**
	 * Selected paths in page order; starts as a full copy of imageArray and is rebuilt on each
	 * checkbox click.
	 */
	private ArrayList<String> isSelectedArray;
	int screen_width = 0;
	int screen_height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_picture_votelibrary);
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		// Must come before initViews, which sizes the pages and flag arrays from count.
		getIntentValue();
		findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(imageArray == null)
				{
					finish();
					return;
				}
				Intent intent = new Intent();
				// Closing returns the current selection under "paths", the same result the back
				// key gives.
				intent.putExtra("paths", isSelectedArray);
				setResult(2, intent);
				finish();
			}
		});
		initViews();
	}

	/**
	 * 获取值
	 */
	private void getIntentValue()
	{
		url = new ArrayList<>();
		url = getIntent().getStringArrayListExtra("pathList");
		// Both lists are separate copies of the extra, so rebuilding isSelectedArray leaves url
		// and imageArray untouched.
		imageArray = new ArrayList<>(url);
		isSelectedArray = new ArrayList<>(imageArray);
		count = imageArray.size();
		isSelected = new boolean[imageArray.size()];
		isSelecteds = new boolean[imageArray.size()];
		for (int i = 0; i < isSelected.length; i++)
		{
			isSelected[i] = true;
		}
		for (int i = 0; i < isSelecteds.length; i++)
		{
			isSelecteds[i] = false;
		}

	}

	@Override
	protected void onDestroy()
	{
		if (null != mImageViews)
		{
			mImageViews = null;
		}
		super.onDestroy();
	}

	private void inite()
	{
		// Label shows how many paths are currently selected, for example "发送(3)" for three.
		btn_sure.setText("发送(" + isSelectedArray.size() + ")");
	}

	/**
	 * 初始化布局view
	 */
	private void initViews()
	{
		tx_yt = (LinearLayout) findViewById(R.id.tx_yt);
		image_yt = (ImageView) findViewById(R.id.image_yt);
		// The tag holds the original-image choice as a Boolean; the send button parses it back
		// with Boolean.parseBoolean on its string form.
		image_yt.setTag(false);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		selectTv = (ImageView) findViewById(R.id.select_txt);
		viewPager = (MyViewPager) findViewById(R.id.web_image_viewpager);
		viewPager.setPageMargin(20);
		viewPager.setAdapter(new ImagePagerAdapter(getWebImageViews()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// 改变当前图片的选择状态
				if (isSelected[viewPager.getCurrentItem()])
				{
					selectTv.setBackgroundResource(R.drawable.cb_on);
				}
				else
				{
					selectTv.setBackgroundResource(R.drawable.cb_normal);
				}
				// Calls reset on the newly selected page's gesture view.
				mImageViews[position].reset();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (isSelectedArray == null || isSelectedArray.size() == 0)
				{
					Toast.makeText(PreviewPictureActivity.this,"请选择要发送的图片",Toast.LENGTH_SHORT).show();
				}
				else
				{
					// True means send the selected files unchanged; false means compress them on a
					// worker thread first.
					boolean isOri = Boolean.parseBoolean(image_yt.getTag()+"");
					if(isOri)
					{
						Intent intent = new Intent();
						intent.putExtra("pathsList", isSelectedArray);
						setResult(2, intent);
						finish();
					}
					else
					{
						myInitData();
					}
				}
			}
		});
		inite();
		//　底部点击对与选中与非选中状态的设置
		selectTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the current page and then rebuilds the selected list from all flags in
				// index order. For example, with three images all selected, deselecting page 1
				// gives [url0, url2] and the label "发送(2)".
				isSelected[viewPager.getCurrentItem()] = !isSelected[viewPager.getCurrentItem()];
				if (isSelected[viewPager.getCurrentItem()])
				{
					selectTv.setBackgroundResource(R.drawable.cb_on);
				}
				else
				{
					selectTv.setBackgroundResource(R.drawable.cb_normal);
				}
				isSelectedArray = new ArrayList<>();
				for (int i = 0; i < isSelected.length; i++)
				{
					if (isSelected[i])
					{
						isSelectedArray.add(url.get(i));
					}
				}
				inite();
			}
		});
		// 是否原图
		tx_yt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isSelecteds[viewPager.getCurrentItem()] = !isSelecteds[viewPager.getCurrentItem()];
				if (isSelecteds[viewPager.getCurrentItem()])
				{
					image_yt.setBackgroundResource(R.drawable.cb_on);
					// The tag is global, not per page, so it keeps whichever value was toggled
					// last.
					image_yt.setTag(true);
				}
				else
				{
					image_yt.setBackgroundResource(R.drawable.cb_normal);
					image_yt.setTag(false);

				}
			}
		});

	}

	/** 根据checkbox 的状态取得小图片 */
	ArrayList<String> tempSmall = new ArrayList<>();
	ArrayList<String> tempSmallBytes = new ArrayList<>();
	LoadingDialog dlg;
	File imgFile;
	/**
	 * Shows a loading dialog, then runs both thumbnail passes off the UI thread.
	 */
	private void myInitData()
	{
		dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		dlg.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String smallPath;
				String path;
				ArrayList<String> list = new ArrayList<>();
				tempSmall.clear();
				for (int i = 0; i < isSelectedArray.size(); i++)
				{
					path = isSelectedArray.get(i);
					// Paths whose file no longer exists are skipped, so the result lists can be
					// shorter than the selection.
					if (new File(path).exists())
					{
						//压缩主图
						String oriPath = ThumbnailUtil.createThumbnail(path, true, 960, 204800L);
						list.add(oriPath);  //主图集合
						// The small copy is made from the compressed main image, not from the
						// source file.
						smallPath = ThumbnailUtil.createThumbnail(oriPath, 320, 10240L);
						tempSmall.add(smallPath);
						// Keeps a Base64 copy of each compressed main image's bytes, with no line
						// wrapping.
						tempSmallBytes.add(Base64.encodeToString(FileUtils.readFileToBytes(new File(oriPath)),Base64.NO_WRAP));
					}
				}
				if (dlg != null && dlg.isShowing())
				{
					dlg.cancel();
				}
				// "pathsList" holds the compressed main images and "tempList" the small copies,
				// index-aligned for every file that existed.
				Intent intent = new Intent();
				intent.putExtra("pathsList", list);
				intent.putExtra("tempList", tempSmall);
				setResult(2, intent);
				finish();

			}
		}).start();
	}

	/**
	 * 初始化Viewpager
	 */
	private List<View> getWebImageViews()
	{
		mImageViews = new GestureImageView[count];
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<>();
		for (int i = 0; i < count; i++)
		{
			// Each page is built once from the item layout and kept for the life of the adapter.
			View view = inflater.inflate(R.layout.web_image_item_votelibrary, null);
			final GestureImageView iv = (GestureImageView) view.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
			mImageViews[i] = iv;
			// Loads the local path as a file URI. The progress bar stays visible until the load
			// either finishes or fails.
			Glide.with(getApplicationContext()).load("file://" + imageArray.get(i)).crossFade().into(new GlideDrawableImageViewTarget(iv)
			{
				@Override
				public void onLoadStarted(Drawable placeholder)
				{
					super.onLoadStarted(placeholder);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation)
				{
					super.onResourceReady(resource, animation);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable)
				{
					super.onLoadFailed(e, errorDrawable);
					progressBar.setVisibility(View.GONE);
				}
			});
			views.add(view);
		}
		// 设置多点触摸图片
		viewPager.setGestureImages(mImageViews);
		return views;
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		private List<View> views;

		public ImagePagerAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(views.get(position), 0);
			// Page views are prebuilt, so instantiating only attaches the stored view and returns
			// it as the page key.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// A page matches its key only when they are the same view object.
			return (arg0 == arg1);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes ViewPager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

	}

	List<String> url;

	// 返回键带回已选图片
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event is handled, so a repeated key-down does not finish twice; it
		// returns the same "paths" result as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			if(imageArray == null)
			{
				finish();
				return true;
			}
			intent.putExtra("paths", isSelectedArray);
			setResult(2, intent);
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
