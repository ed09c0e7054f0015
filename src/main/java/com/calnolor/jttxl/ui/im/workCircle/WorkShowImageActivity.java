/*
 * Displays one full-size image picked from a list of URLs passed in the launching intent, and
 * reuses a copy in a per-user cache directory when one exists. loadImage derives a file name from
 * the last URL segment. On a cache hit it decodes and shows the file at once; otherwise it shows
 * the matching thumbnail through ImageLoader and calls downloadImage. The download runs in an
 * AsyncTask and reaches the UI thread only through handler messages 1 (progress), 2 (saved, with
 * the file path) and 3 (failed). Tapping the image, pressing the edit button or the first back
 * press each close the screen with the same transition.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.newview.GestureImageView;
import com.calnolor.jttxl.util.Data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WorkShowImageActivity extends BaseActivity {

	private GestureImageView gestureImage;
	private ImageView tempImage;
	private ProgressBar downloadProgress;
	private TextView progressText;
	private DisplayImageOptions displayOptions;
	private Button editButton;
	private LinearLayout imageLayout, loadingLayout, emptyLayout;
	private TextView descText;
	/**
	 * Position used in both imageUrls and thumbImageUrls, so the two lists must be parallel and
	 * each hold at least imageIndex + 1 entries.
	 */
	private int imageIndex;
	private ArrayList<String> imageUrls,thumbImageUrls;
	String placeholder = "";
	/**
	 * loadImage and downloadImage both name files here by the text after the last "/", so a
	 * finished download is found as a cache hit the next time the image is opened.
	 */
	String cacheDir = Constant.getUserRootPath() + ".WorkCircle/";
	/**
	 * Created with no looper argument, so it runs its messages on the thread that constructs the
	 * activity; the download thread uses it to reach the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 更新进度
				case 1:
					// Reads the shared downloadPercent field rather than msg.obj; both hold the
					// same value when the message is sent.
					downloadProgress.setProgress(downloadPercent);
					progressText.setText(downloadPercent + "%");
					break;
				// 文件下载完毕
				case 2:
					imageLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					String path = msg.obj.toString();
					Bitmap bitmap = ImageUtils.getBitmap(path,
							Constant.ImageValue.createSampledOptions());
					gestureImage.setImageDrawable(new BitmapDrawable(bitmap));
					gestureImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.push_in, R.anim.push_out);
						}
					});
					break;


				// Download failure: both image layouts are hidden and only the empty layout with
				// its message is shown.
				case 3:
					imageLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					descText.setText("图片已过期或已被清理");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.work_show_image);
		// On API levels above 9, lets disk and network calls run on this thread without StrictMode
		// flagging them.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Used only for the thumbnail shown while downloading; the empty_photo drawable covers
		// loading, an empty URI and failure.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// initViews must run first, because loadImage sets visibility on the layouts that
		// initViews looks up.
		initViews();
		loadImage();
	}

	/**
	 * 加载显示图片
	 */
	@SuppressWarnings("unchecked")
	private void loadImage() {
		imageIndex = getIntent().getIntExtra("image_index", 0);
		Data data = (Data) getIntent().getSerializableExtra("image_urls");
		// Without the "image_urls" extra imageUrls stays null, and the lookup below reads it
		// without a check, so callers must pass it.
		if(data!=null)imageUrls = (ArrayList<String>) data.getObject();
		Data thumbData = (Data) getIntent().getSerializableExtra("thumb_image_urls");
		if(thumbData!=null)thumbImageUrls = (ArrayList<String>) thumbData.getObject();

		// For a URL ending in "/p/abc.jpg" this gives "abc.jpg", the same name downloadImage
		// writes.
		String imageName = imageUrls.get(imageIndex).substring(imageUrls.get(imageIndex).lastIndexOf("/") + 1);
		File cacheFile = new File(cacheDir + imageName);
		// When a download fails, its catch branch deletes the partly written file, so the file is
		// not found here later.
		if (!cacheFile.exists()) {
			// 文件不存在,先显示预览,再异步加载图片
			imageLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(thumbImageUrls.get(imageIndex), tempImage, displayOptions);
			downloadImage(imageUrls.get(imageIndex));
		} else {
			// 显示图片文件
			imageLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			Bitmap bitmap = ImageUtils.getBitmap(cacheDir + imageName,
					Constant.ImageValue.createSampledOptions());
			gestureImage.setImageDrawable(new BitmapDrawable(bitmap));
			gestureImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		imageLayout = (LinearLayout) findViewById(R.id.imageView1);
		gestureImage = (GestureImageView) findViewById(R.id.iv_image);
		loadingLayout = (LinearLayout) findViewById(R.id.imageView2);
		tempImage = (ImageView) findViewById(R.id.iv_image_temp);
		downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
		// The handler sets whole percentages, so 100 marks a finished download.
		downloadProgress.setMax(100);
		progressText = (TextView) findViewById(R.id.tv_progress);
		editButton = (Button) findViewById(R.id.btn_edit);
		emptyLayout = (LinearLayout) findViewById(R.id.imageView3);
		descText = (TextView) findViewById(R.id.tv_desc);

		// 编辑
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
	}

	/**
	 *  值记录图片下载的百分比，是为了避免更新progressbar过于频繁
	 */
	private int downloadPercent = 0;

	/**
	 * 下载并保存文件
	 */
	void downloadImage(final String url) {
		// Progress goes through the handler rather than publishProgress; downloadPercent is
		// written on the background thread and read on the UI thread.
		new AsyncTask<Void, Integer, Void>() {
			protected Void doInBackground(Void... params) {
				String fileName = "";
				if (url != null && !(url.length() == 0)) {
					fileName = url.substring(url.lastIndexOf("/") + 1);
				}

				File dir = new File(cacheDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String filePath = cacheDir + fileName;
				// 输出的文件
				File file = new File(cacheDir, fileName);

				int bytesum = 0;
				int count = 0;
				try {
					URL imageUrl = new URL(url);

					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();

					FileOutputStream fos = new FileOutputStream(file);
					// 输出到文件
					BufferedOutputStream bos = new BufferedOutputStream(fos);

					// 输入流
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					// 缓存
					byte[] hex = new byte[1024];
					int len = -1;

					// 读取数据
					while ((len = bis.read(hex)) != -1) {
						bos.write(hex, 0, len);

						bytesum += len;
						// Example: with a content length of 200000, after 10240 bytes count is
						// (10240 / 200000) * 100 = 5.12, truncated to 5.
						count = (int) (((double) bytesum / length) * 100);

						// 百分比增长至少5时才通知更新进度
						if (count - downloadPercent >= 5) {
							// Only a rise of at least 5 points over the last reported value posts
							// message 1, so the bar is not updated on every 1024-byte read.
							downloadPercent = count;
							Message message = handler.obtainMessage(1,
									downloadPercent);
							handler.sendMessage(message);
						}
					}

					// Buffered output is flushed and closed before the path is reported, so the
					// handler decodes a complete file.
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();

					conn.disconnect();

					// Message 2 carries the full file path that the handler decodes.
					Message message = new Message();
					message.what = 2;
					message.obj = filePath;
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.e("WorkShowImageActivity",
							e.toString() + "图片下载及保存时出现异常！");

					// Removes the partly written file so that loadImage does not later take a
					// failed download for a cached image.
					if(new File(cacheDir, fileName).exists()){
						new File(cacheDir, fileName).delete();
					}

					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}

				return null;
			}
		}.execute();
	}

	/**
	 * extend from Activity
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press closes the screen; repeats from holding the key
		// fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		// Other keys are reported as not handled here.
		return false;
	}
}
