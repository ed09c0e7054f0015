/*
 * Shows one work-circle picture inside WorkShowAllImageActivity, first as a thumbnail and then as
 * the full image once that image is on disk. loadImage checks files under cacheDir to decide
 * whether the full image can be shown at once or must be fetched. downloadImage streams the image
 * into cacheDir on an AsyncTask and reports progress, success or failure to the handler as message
 * codes 1, 2 and 3. A tap on the full image closes the activity, and a long press opens
 * showSaveDialog, whose saveImage copies the file to the public pictures path and reports code 4
 * or 5.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.workCircle.WorkShowAllImageActivity;
import com.calnolor.jttxl.util.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor")
public class CommonLayout extends RelativeLayout
{
	
	/**
	 * Owning activity, used for toasts, the media scan broadcast and closing on tap.
	 */
	WorkShowAllImageActivity activity = null;

	String savedUrl = "";
	/**
	 * A thumbnail is looked up here under the hash code of its small URL, and the full image is
	 * written and looked up under the last path segment of its big URL, e.g. a/b/pic.jpg becomes
	 * cacheDir + pic.jpg.
	 */
	String cacheDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/imageloader/Cache/";

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the layout;
	 * the download thread only posts messages, and every view change happens on this thread.
	 * Codes: 1 progress, 2 full image saved at msg.obj, 3 download failed, 4 copy saved at
	 * msg.obj, 5 nothing to save.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reads the shared downloadPercent field rather than msg.obj; the download thread
				// writes the field before it sends the message.
				downloadProgress.setProgress(downloadPercent);
				progressText.setText(downloadPercent + "%");
				break;
			case 2: {
				loadProgress.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				tempLayout.setVisibility(View.GONE);
				// These listeners replace the ones loadImage put on imageView, so a long press
				// after the download saves the full image instead of the thumbnail.
				final String path = msg.obj.toString();
				imageView.setImageBitmap(ImageUtils.getBitmap(path,
						Constant.ImageValue.createRgb565Options(),
						1572864L));
				
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						activity.finish();
						activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}

				});
				
				imageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showSaveDialog(path);
						return true;
					}
				});

				break;
			}
			case 3:
				loadProgress.setVisibility(View.GONE);
				break;
			case 4:
				Toast.makeText(activity, "图片已保存到" + msg.obj.toString(),
						Toast.DURATION_SHORT).show();

				// The media scanner broadcast makes the copied file known to the system media
				// store, so gallery apps can list it.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(msg.obj.toString()));
				intent.setData(uri);
				activity.sendBroadcast(intent);
				break;
			case 5:
				Toast.makeText(activity, "图片不存在", Toast.DURATION_SHORT).show();
			}
		}
	};

	private ProgressBar loadProgress;

	private TextView progressText;

	private RelativeLayout contentView;


	private ProgressBar downloadProgress;

	/**
	 * Written by the download thread and read by the handler; it is only raised when the new
	 * percent is at least 5 above it.
	 */
	private int downloadPercent = 0;

	private RelativeLayout tempLayout;

	private ImageView tempImageView;

	private LinearLayout imageLayout;

	private TextView descText;

	private LinearLayout bottomLayout;

	private ImageView imageView;

	private DisplayImageOptions displayOptions;

	public CommonLayout(WorkShowAllImageActivity activity)
	{
		super(activity);
		this.activity = activity;
		
		// Replaces the calling thread's StrictMode policy with one that permits everything, so
		// disk or network work on this thread is not reported.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		initViews(activity);
	}

	private void initViews(Context context)
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Inflated without a parent and then added with MATCH_PARENT params, so the inflated tree
		// fills this layout; the findViewById calls below search inside it.
		contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.work_commonlayout, null);
		addView(contentView, params);
		imageLayout = (LinearLayout) findViewById(R.id.imageView1);
		imageView = (ImageView) findViewById(R.id.iv_image);
		tempLayout = (RelativeLayout) findViewById(R.id.imageView2);
		tempImageView = (ImageView) findViewById(R.id.iv_image_temp);
		downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
		downloadProgress.setMax(100);
		loadProgress = (ProgressBar) findViewById(R.id.load_progressBar);
		progressText = (TextView) findViewById(R.id.tv_progress);
		bottomLayout = (LinearLayout) findViewById(R.id.imageView3);
		descText = (TextView) findViewById(R.id.tv_desc);

	}

	/**
	 * smallUrl must not be null, since its hash code and last segment are taken in every case.
	 * There are three cases: with no cached thumbnail, Glide fetches the small URL into the
	 * temporary view while the full image downloads; with a cached full image, that image is shown
	 * immediately; with only a cached thumbnail, the thumbnail is decoded into the temporary view
	 * while the full image downloads.
	 */
	public void loadImage(String smallUrl, final String bigUrl)
	{
		String imgName = smallUrl.substring(smallUrl.lastIndexOf("/") + 1);
		// 检查缓存是否存在
		if (!new File(cacheDir + smallUrl.hashCode()).exists())
		{
			imageLayout.setVisibility(View.GONE);
			tempLayout.setVisibility(View.VISIBLE);


			
			// 不存在，下载大图
			Glide.with(activity).load(smallUrl).into(tempImageView);
			downloadImage(bigUrl);
		}
		else
		{

			// With an empty or null bigUrl, the small URL's last segment stays as the name to look
			// up.
			if (bigUrl != null && bigUrl.length() != 0)
			{
				imgName = bigUrl.substring(bigUrl.lastIndexOf("/") + 1);
			}

			if (new File(cacheDir + imgName).exists())
			{
				loadProgress.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				tempLayout.setVisibility(View.GONE);
				final String path = cacheDir + imgName;
				imageView.setImageBitmap(ImageUtils.getBitmap(path,
						Constant.ImageValue.createRgb565Options(), 1572864L));
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						activity.finish();
						activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}

				});
				
				imageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showSaveDialog(path);
						return true;
					}
				});
			}
			else
			{
				imageLayout.setVisibility(View.GONE);
				tempLayout.setVisibility(View.VISIBLE);
				// Until the download finishes, a long press on imageView offers the thumbnail file
				// for saving.
				final String path = cacheDir + smallUrl.hashCode();
				Bitmap bitmap = ImageUtils.getBitmap(path,
						Constant.ImageValue.createRgb565Options(), 1572864L);
				tempImageView.setImageDrawable(new BitmapDrawable(bitmap));
				downloadImage(bigUrl);
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						activity.finish();
						activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}

				});
				
				imageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showSaveDialog(path);
						return true;
					}
				});
			}
		}
	}

	public void showSaveDialog(final String path)
	{
		// String.split drops trailing empty strings, so this yields a single item.
		final String[] items = "保存图片;".split(";");
		MyAlertDialog.Builder imageAlertBuilder = new MyAlertDialog.Builder(activity);
		imageAlertBuilder.setCancelable(true);
		imageAlertBuilder.setItems(items, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Matching on the label rather than the index keeps the save action tied to its
				// text if more items are added.
				if (items[which].equals("保存图片"))
				{
					saveImage(path);
				}
			}
		});
		imageAlertBuilder.create().show();
	}

	/**
	 * Takes a local file path, not a URL. The target name is the part after the last slash, with
	 * .jpg appended when it has no dot, e.g. cache/-1234 becomes -1234.jpg. A null, empty or
	 * missing path sends code 5 instead of copying.
	 */
	void saveImage(String imageUrl)
	{
		String originalImgName = "";
		if (imageUrl != null && imageUrl.length() != 0)
		{
			originalImgName += imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		}
		if (originalImgName.lastIndexOf(".") == -1)
		{
			originalImgName += ".jpg";
		}

		if (imageUrl == null || "".equals(imageUrl) || !new File(imageUrl).exists())
		{

			handler.sendEmptyMessage(5);
			return;
		}
		File file = new File(Constant.externalPicturePath);
		// Makes sure the destination directory exists before the copy; when it already exists,
		// mkdirs just returns false.
		file.mkdirs();
		try
		{
			// If copyFile throws, no message is sent and the user sees no toast.
			FileUtils.copyFile(new File(imageUrl), new File(Constant.externalPicturePath, originalImgName));
			Message msg = new Message();
			msg.what = 4;
			msg.obj = Constant.externalPicturePath + originalImgName;
			handler.sendMessage(msg);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * The network read runs on an AsyncTask, off the handler's thread. The file name is fixed
	 * before the task starts; a null or empty URL gives an empty name and makes new URL throw,
	 * which ends in code 3.
	 */
	void downloadImage(final String urlStr)
	{

		String temp_imgName = "";
		if (urlStr != null && urlStr.length() != 0)
		{
			temp_imgName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		}
		final String imgName = temp_imgName;

		final String outPath = cacheDir + imgName;

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{

				File dir = new File(cacheDir);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				File outputFile = new File(cacheDir, imgName);
				try
				{
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();

					// The server-reported size, used as the denominator of the percent.
					int fileLength = conn.getContentLength();

					FileOutputStream fos = new FileOutputStream(outputFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int readLength = 0;
					int downloadTotalLen = 0;
					while ((readLength = bis.read(buffer)) != -1)
					{
						bos.write(buffer, 0, readLength);
						downloadTotalLen += readLength;
						// Example: with 200000 bytes expected, after 10240 bytes the percent is 5,
						// which is 5 above the starting 0, so a progress message is sent; the next
						// one goes out when the percent reaches 10.
						int percent = (int) ((double) downloadTotalLen
								/ fileLength * 100);
						if (percent - downloadPercent >= 5)
						{
							downloadPercent = percent;
							Message msg1 = handler.obtainMessage(1, downloadPercent);
							handler.sendMessage(msg1);
						}
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();
					conn.disconnect();

					// Code 2 is sent only after the streams are closed, so the handler decodes a
					// complete file.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = outPath;
					handler.sendMessage(msg);
					
				}
				catch (Exception e)
				{
					Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
					// The partial file has to be removed because loadImage treats any file with
					// this name as a finished full image.
					if (new File(cacheDir, imgName).exists())
					{
						new File(cacheDir, imgName).delete();
					}
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}

				return null;
			}

		}.execute();

	}
}
