/*
 * Fills the work-circle post editor from a share request. A logged-out user is sent to
 * GuideActivity, and the Intent is stored as the application's pending intent. Otherwise
 * handleIntent reads the Intent and the stored copy is cleared. handleIntent takes one of three
 * paths: image shares add entries to the inherited photoPaths list, text shares that carry both a
 * file and a url become a link preview, and intents with no MIME type are rebuilt as an SDK
 * request carrying an image or a web page. Link previews leave shareType, image path, title and
 * url, in that order, in the inherited shareData array. File paths taken from image and text share
 * intents are checked with isInAppDataDir before they are used.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTMediaMessage;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;
import com.bramero.vwechat.sdk.openapi.SendMessageToVWT;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.im.UriUtils;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class PostTalkByShareActivity extends PostTalkActivity {

	/**
	 * These views are bound in initEvents. handleIntent uses them, so they must already be set by
	 * the time the inherited onCreate returns.
	 */
	LinearLayout htmlLayout;
	ImageView linkHeadImage;
	TextView linkTextView;
	LinearLayout imgAndFujianLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// When the user is logged out, handleIntent is skipped entirely, so this instance shows
		// nothing from the share and finishes at once.
		if(!LoginUtil.isUserLoggedIn(ctx)){
			VWeChatApplication.getInstance().setPendingIntent(intent);
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		}else{
			// autoFinish is inherited; it is true only when the sender put isShareByWebView=true
			// in the extras.
			autoFinish = intent.getBooleanExtra("isShareByWebView", false);
			handleIntent(intent);
			// 处理完成后清除暂存的分享Intent
			VWeChatApplication.getInstance().setPendingIntent(null);
		}
		className = PostTalkByShareActivity.class.getName();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.ll_fujian_des).setVisibility(View.GONE);
		findViewById(R.id.tv_fujian_des).setVisibility(View.GONE);

		imgAndFujianLayout = (LinearLayout) findViewById(R.id.img_and_fujian);
		htmlLayout = (LinearLayout) findViewById(R.id.ll_html);
		linkHeadImage = (ImageView) findViewById(R.id.linkHeadImageView);
		linkTextView = (TextView) findViewById(R.id.linkTextView);
	}

	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();
		// A null MIME type is not treated as a plain share; it goes to the third-party branch at
		// the end.
		if (type != null) {
			if (type.startsWith("image")) {
				imgAndFujianLayout.setVisibility(View.VISIBLE);
				htmlLayout.setVisibility(View.GONE);
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (extras.containsKey(Intent.EXTRA_STREAM)) {
						// addImageFromUri catches its own errors, so refreshAdapters still runs
						// when the image was rejected.
						Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
						addImageFromUri(uri);
						refreshAdapters();
					} else if (extras.containsKey(Intent.EXTRA_TEXT)) {
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if (extras.containsKey(Intent.EXTRA_STREAM)) {
						ArrayList uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						// At most ten images are taken. With 14 URIs, only indexes 0 to 9 are
						// added and the rest are dropped without notice.
						int count = uris.size() > 10 ? 10 : uris.size();
						for (int i = 0; i < count; ++i) {
							addImageFromUri((Uri) uris.get(i));
						}
						refreshAdapters();
					} else if (extras.containsKey(Intent.EXTRA_TEXT)) {
					}
				}
			}else if (type.startsWith("text")) {
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					String url = intent.getStringExtra("url");
					String text = extras.getString(Intent.EXTRA_TEXT);
					String file = intent.getStringExtra("file");
					// This branch runs when either extra is empty, so a link preview needs both
					// file and url. Otherwise the post is plain text, and the content extra wins
					// over EXTRA_TEXT.
					if(StringUtils.isEmpty(file) || StringUtils.isEmpty(url)) {
						imgAndFujianLayout.setVisibility(View.GONE);
						htmlLayout.setVisibility(View.GONE);

						String des = intent.getStringExtra("content");
						if(StringUtils.isEmpty(des)) {
							contentEdit.setText(text);
						} else {
							contentEdit.setText(des);
						}
					} else {
						imgAndFujianLayout.setVisibility(View.GONE);
						htmlLayout.setVisibility(View.VISIBLE);

						String title = intent.getStringExtra("title");
						if (StringUtils.isEmpty(title)) {
							title = "";
						}
						// The title falls back to EXTRA_TEXT when the title extra is missing or
						// empty.
						if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
							title = text;
						}
						if (StringUtils.isEmpty(url)) {
							url = "";
						}
						if (StringUtils.isEmpty(file)) {
							file = "";
						}
						String shareType = "3";
						if ("".equals(title) || "".equals(url) || "".equals(file)) {
							shareType = "0";
						}

						try {
							// Both sides of the screenshot test are compared as canonical files,
							// so a cache path reached through '..' or a link still counts; the
							// file must sit directly in the cache folder.
							File shared = new File(file);
							// The in-app browser hands its own page screenshot from the cache folder
							// (BaseBrowserActivity.getScreenshot); other private files are refused.
							boolean screenshot = shared.getName().startsWith("web_screenshot_")
									&& getCacheDir().getCanonicalFile().equals(shared.getCanonicalFile().getParentFile());
							// Any other file whose canonical path lies in the app data directory
							// ends the share with nothing shown. An IOException while
							// canonicalising does the same.
							if (!screenshot && isInAppDataDir(shared)) {
								Log.e(getClass().getName(), "unsupported share path");
								return;
							}
						} catch (IOException e) {
							Log.e(getClass().getName(), e.toString());
							return;
						}
						Bitmap headBitmap = ImageUtils.getBitmap(file, Constant.ImageValue.getDecodeConfig());
						linkHeadImage.setImageBitmap(headBitmap);
						linkTextView.setText(title);
						shareData = new String[]{shareType, file, title, url};
					}
				}
			}
		}else if(extras != null){//从第三方跳过来的分享
			// The request is rebuilt from the raw extras. Without a media message, nothing is
			// shown.
			final SendMessageToVWT.Req req = new SendMessageToVWT.Req(extras);
			if(req.mediaMessage==null){
				return;
			}
			final VWTMediaMessage mediaMessage = req.mediaMessage;
			if(mediaMessage.mediaObject instanceof VWTImageObject){
				// The image is extracted off the main thread. Its path is added to photoPaths and
				// the adapters are refreshed on the UI thread; a null path adds nothing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String path = ThumbnailUtils.getShareImg((VWTImageObject)mediaMessage.mediaObject);
						if(path != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									photoPaths.add(path);
									refreshAdapters();
								}
							});
						}
					}
				}).start();
			}else if(mediaMessage.mediaObject instanceof VWTWebpageObject){//分享链接
				// Unlike the image case, this runs on the calling thread. The same thumbData bytes
				// are saved to a file for shareData and decoded again for the on-screen preview.
				String path = ThumbnailUtils.saveBitmapFromStream(mediaMessage.thumbData);
				String url =((VWTWebpageObject)mediaMessage.mediaObject).webpageUrl;
				String des =mediaMessage.description;
				String title =mediaMessage.title;
				String shareType = "3";

				imgAndFujianLayout.setVisibility(View.GONE);
				htmlLayout.setVisibility(View.VISIBLE);

				Bitmap headBitmap = ImageUtils.getBitmap(mediaMessage.thumbData, 0);
				linkHeadImage.setImageBitmap(headBitmap);
				linkTextView.setText(title);
				contentEdit.setText(des);
				shareData = new String[]{shareType, path, title, url};
			}
		}
	}

	/**
	 * 添加图片
	 */
	void addImageFromUri(Uri uri) {
		try {
			// A content URI is resolved first; if that yields nothing, the URI is read as a file
			// URI. A null path makes new File throw, and the catch below logs it and adds no
			// image.
			String path = UriUtils.getPathFromContentUri(this, uri);
			if(StringUtils.isEmpty(path)) {
				path = UriUtils.getFilePathFromUri(uri);
			}
			// The copy is named by the current time in milliseconds plus .jpg and placed in the
			// inherited workDir.
			String pathName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			File file = new File(path);
			if (isInAppDataDir(file)) {
				Log.e(getClass().getName(), "unsupported share path");
				return;
			}
			loadRotatedBitmap(file);

			File thumbFile = new File(workDir.getAbsolutePath() + File.separator + pathName);
			File f = new File(workDir.getAbsolutePath() + File.separator);
			// workDir is created on demand before the thumbnail is written into it.
			if (!f.exists()) {
				f.mkdirs();
			}
			// 按照文件大小对图片进行压缩
			String destPath = ThumbnailUtils.createThumbnail(file.getAbsolutePath(), thumbFile.getAbsolutePath(), 960,204800L);
			// photoPaths receives the path of the compressed copy, not the source path. The
			// adapters are not refreshed here; callers do that.
			photoPaths.add(destPath);

		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. The separator suffix keeps
	 * sibling folders out: with a data dir of /data/app_x, /data/app_x/files/a matches but
	 * /data/app_xy/a does not. An IOException propagates, and both callers treat it as a
	 * rejection.
	 */
	private boolean isInAppDataDir(File file) throws IOException {
		String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
	}

}
