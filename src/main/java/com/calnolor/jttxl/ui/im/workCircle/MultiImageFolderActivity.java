/*
 * Lets the user pick a photo folder and then images inside it, and returns the chosen paths to the
 * caller. onCreate reads the image limit and calls loadImages. loadImages queries MediaStore on a
 * worker thread and groups image paths by folder name into folderImages. Message 1 to
 * updateHandler then builds the folder beans and sets the grid adapter on the main thread. Tapping
 * a folder hands its paths to ShowMultiImageActivity, and an OK result from it is forwarded back
 * before this screen closes.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.im.adapter.ImageGroupAdapter;
import com.calnolor.jttxl.ui.im.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiImageFolderActivity extends Activity {

	private GridView gridView;
	Button cancelButton;
	// 保存对应的某个文件夹下得下面有多少相应的路径
	private HashMap<String, List<String>> folderImages = new HashMap<String, List<String>>();
	/**
	 * Rebuilt from folderImages once loading finishes. Grid positions index into this list.
	 */
	private List<ImageBean> folderBeans = new ArrayList<ImageBean>();
	private ProgressDialog progressDialog;
	/**
	 * onCreate replaces this with the imageCount extra, defaulting to 10, and the value is passed
	 * on unchanged to the image screen.
	 */
	private int imageLimit = -1;
	private ImageGroupAdapter folderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new TitleBar().init(this);
		setContentView(R.layout.multi_image_folder);
		gridView = (GridView) findViewById(R.id.main_grid);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		imageLimit = getIntent().getIntExtra("imageCount", 10);
		loadImages();
		bindListeners();
	}

	private void bindListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The tapped position selects a folder bean, and that bean's name is the key for
				// its path list in folderImages.
				List<String> imageLists = folderImages.get(folderBeans.get(position)
						.getFolderName());
				Intent intent = new Intent(MultiImageFolderActivity.this,
						ShowMultiImageActivity.class);
				intent.putStringArrayListExtra("data",(ArrayList<String>)imageLists);
				intent.putExtra("imageCount", imageLimit);
				startActivityForResult(intent,0);
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the image screen (request 0) that carry data and RESULT_OK are
		// forwarded. A cancel leaves this screen open.
		if (requestCode == 0 && data != null) { 
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(); 
				Bundle extras = data.getExtras(); 
				// The selected paths are read back from the extras and stored again as a string
				// list before the bundle is returned.
				ArrayList<String> dataList = (ArrayList<String>) extras 
	                    .getSerializable("dataList"); 
				extras.putStringArrayList("dataList", dataList); 
				intent.putExtras(extras); 
				setResult(RESULT_OK, intent); 
				finish(); 
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		}
	}

	/**
	 * Runs on the main thread. Message 1 is sent only after the worker has finished filling
	 * folderImages, so the beans and adapter built here see every path.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				folderBeans = buildFolderBeans(folderImages);
				folderAdapter = new ImageGroupAdapter(MultiImageFolderActivity.this, folderBeans, gridView);
				gridView.setAdapter(folderAdapter);
				break;
			default:
				break;
			}
		};
	};

	private void loadImages() {
		// 判断是否有SD卡
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// The progress dialog stays up until message 1 dismisses it.
			progressDialog = ProgressDialog.show(this, null, "正在加载...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Only JPEG and PNG rows match, ordered newest modification first, so each
					// folder's list begins with its most recent image.
					String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?";

					String[] selecionArgs = new String[] { "image/jpeg",
							"image/png" };
					Cursor mCursor = getContentResolver()
							.query(mImageUri,
									null,
									selection,
									selecionArgs,
									MediaStore.Images.Media.DATE_MODIFIED
											+ " desc");
					while (mCursor.moveToNext()) {
						String path = mCursor
								.getString(mCursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						File parentFile = new File(path).getParentFile();
						// Folders are keyed by name alone, so two folders with the same name in
						// different places share one list.
						String key = parentFile.getName();

						if (!folderImages.containsKey(key)) {
							List<String> list = new ArrayList<String>();
							list.add(path);
							folderImages.put(key, list);
						} else {
							folderImages.get(key).add(path);
						}

					}
					mCursor.close();
					updateHandler.sendEmptyMessage(1);
				}
			}).start();

		}

	}

	/**
	 * Each list in the map was created holding one path, so get(0) always finds an element. Bean
	 * order follows HashMap iteration. For example, a folder with paths [a, b, c] gets count 3 and
	 * top image a.
	 */
	private List<ImageBean> buildFolderBeans(
			HashMap<String, List<String>> folderImages) {

		List<ImageBean> folderBeans = null;

		if (folderImages.size() == 0) {
			folderBeans = new ArrayList<ImageBean>();
		} else {
			folderBeans = new ArrayList<ImageBean>();
			Iterator<Map.Entry<String, List<String>>> folderIterator = folderImages
					.entrySet().iterator();
			while (folderIterator.hasNext()) {
				ImageBean folderBean = new ImageBean();
				Map.Entry<String, List<String>> entry = folderIterator.next();
				String folderName = entry.getKey();
				List<String> imageList = entry.getValue();
				folderBean.setFolderName(folderName);
				folderBean.setImageCounts(imageList.size());

				folderBean.setTopImagePath(imageList.get(0));
				folderBeans.add(folderBean);

			}
		}
		return folderBeans;
	}
}
