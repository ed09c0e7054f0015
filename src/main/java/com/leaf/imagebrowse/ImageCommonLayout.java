/*
 * One page of the image browser: it inflates a layout holding a zoomable image, a preview image
 * and a progress bar. setViewData can first show a low-resolution preview, and then loads the full
 * image either by decoding an inline base64 PNG string or through Glide. When the full image
 * arrives it replaces the preview, and a placeholder is shown if loading fails. Tapping the image
 * dismisses the owning popup, or finishes the Activity when no popup is showing. For type 2 a long
 * press offers to save the image, downloading it into picSavePath, the same folder ImageBrowse
 * writes to.
 */
package com.leaf.imagebrowse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.rennodor.votelibrary.utils.MyAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor")
public class ImageCommonLayout extends RelativeLayout {
	private RelativeLayout mContainer;
	private ZoomImageView iv_image;
	private ImageView temp_image;
	Context context = null;
	private ProgressBar load_progressBar;
	private RelativeLayout image_container;
	/**
	 * Camera folder on external storage, computed once when the class loads. It ends with "/", so
	 * a file name can be appended directly.
	 */
	public static final String picSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";

	public ImageCommonLayout(Context context) {
		super(context);
		this.context = context;
		// Lifts all StrictMode thread checks for the calling thread on versions after Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initLayout(context);
	}

	@SuppressLint("InflateParams")
	private void initLayout(Context context) {
		LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Inflated without a parent and then added with match-parent params, so the inflated
		// content fills this layout.
		mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_commonlayout, null);
		this.addView(mContainer, rParams);
		iv_image = (ZoomImageView) mContainer.findViewById(R.id.zoom_image);
		temp_image = (ImageView) mContainer.findViewById(R.id.temp_image);
		load_progressBar = (ProgressBar) mContainer.findViewById(R.id.load_progressBar);
		image_container = (RelativeLayout) mContainer.findViewById(R.id.image_container);

	}

	/**
	 * tempData must not be null because isEmpty is called on it; an empty string skips the
	 * preview. Hiding iv_image while the preview shows is the flag the load callbacks test to
	 * decide whether to swap the two views.
	 */
	public void setViewData(String tempData, final String oriData, final PopupWindow popupWindow, final int type) {

		if (!tempData.isEmpty()) {// 先加载模糊度图片
			temp_image.setVisibility(View.VISIBLE);
			iv_image.setVisibility(View.GONE);
			Glide.with(context).load(tempData).diskCacheStrategy(DiskCacheStrategy.ALL).into(temp_image);
		}

		// Only this exact PNG prefix is handled here; any other string, including other data
		// formats, goes to Glide.
		if (oriData != null && oriData.startsWith("data:image/png;base64")) {// 加载base64图片
			// Removes the prefix together with its comma, leaving only the base64 payload for
			// decoding.
			String replace = oriData.replace("data:image/png;base64,", "");
			Bitmap bitmap = null;
			try {
				// If decoding throws, the exception is caught and bitmap stays null.
				// decodeByteArray returns null for bytes it cannot read. Both cases fall through
				// to the placeholder branch.
				byte[] bytes = Base64.decode(replace, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				load_progressBar.setVisibility(View.GONE);
				// The views are swapped only when a preview was shown first.
				if (iv_image.getVisibility() == View.GONE) {
					temp_image.setVisibility(View.GONE);
					iv_image.setVisibility(View.VISIBLE);
				}
				iv_image.setImageBitmap(bitmap);
			} else {// 异常处理的图片
				load_progressBar.setVisibility(View.GONE);
				// Only type 2 shows a toast and makes a tap on the container close the page; type
				// 1 just shows the placeholder.
				if (type == 2) {
					CommonUtils.showToast(context, "图片加载失败");
					image_container.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindow != null && popupWindow.isShowing()) {
								// 清除该页面的PopupWindow
								popupWindow.dismiss();
							} else {
								((Activity) context).finish();
							}
						}
					});
				}
				iv_image.setImageResource(R.mipmap.empty_photo);
			}
		} else {
			// A SimpleTarget is used so that these callbacks, not Glide, hide the progress bar and
			// swap the preview for the zoom view.
			Glide.with(context).load(oriData).error(R.mipmap.empty_photo).fitCenter().into(new SimpleTarget<GlideDrawable>() {
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					load_progressBar.setVisibility(View.GONE);
					if (iv_image.getVisibility() == View.GONE) {
						temp_image.setVisibility(View.GONE);
						iv_image.setVisibility(View.VISIBLE);
					}
					iv_image.setImageDrawable(resource);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					load_progressBar.setVisibility(View.GONE);
					if (type == 2) {
						CommonUtils.showToast(context, "图片加载失败");
						image_container.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (popupWindow != null && popupWindow.isShowing()) {
									// 清除该页面的PopupWindow
									popupWindow.dismiss();
								} else {
									((Activity) context).finish();
								}
							}
						});
					}
					iv_image.setImageResource(R.mipmap.empty_photo);
				}

			});
		}
		// The else branch casts context to Activity, so it is only valid when this page is hosted
		// by an Activity.
		iv_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null && popupWindow.isShowing()) {
					// 清除该页面的PopupWindow
					popupWindow.dismiss();
				} else {
					((Activity) context).finish();
				}
			}
		});
		switch (type) {
		case 2:
			// The long-press save is enabled only for type 2. Returning false leaves the press
			// unconsumed.
			iv_image.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					saveImg(oriData);
					return false;
				}
			});
			break;
		}
	}

	@SuppressWarnings({ "serial", "deprecation" })
	public void saveImg(final String filePath) {
		// The string has no ";", so split returns a single item: "save image".
		final String[] items = "保存图片".split(";");
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setCanceledOnTouchOutside(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("保存图片")) {

					loadImageFromUrl(filePath);
				}

			}
		});
		builder.create().show();
	}

	void loadImageFromUrl(final String imageUrl) {
		// Same download routine as in ImageBrowse: name from the last path segment, then stream
		// copy, media scan, and cleanup on failure.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String fileName = "";
				if (imageUrl != null && imageUrl.length() != 0) {
					// For example ".../b/c.jpg" gives "c.jpg"; with no slash, the whole string is
					// used as the name.
					fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				}
				File filePic1 = new File(ImageCommonLayout.picSavePath);
				if (!filePic1.exists()) {
					filePic1.mkdirs();
				}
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
					// Copies in 1024-byte chunks until read returns -1.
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
					// The scan broadcast makes the saved file appear in gallery apps.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(savePath)));
					context.sendBroadcast(intent);

				} catch (Exception e) {
					Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
					// Deletes the partly written file so that a failed download leaves no broken
					// image in the folder.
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
