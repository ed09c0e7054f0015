/*
 * Shows the image files listed in the launching intent as swipeable full-screen pages, lets the
 * user tick or untick each page, and always hands the outcome back to the caller with result code
 * 2. In normal mode, the send button either returns the ticked paths as they are or builds
 * processed copies and thumbnails on a worker thread and returns both lists. In cloud mode, the
 * send button uploads each ticked file instead, and every upload ends in by1, which finishes the
 * activity and shows a status toast. selectedStates is indexed by page position, and selectedPaths
 * is rebuilt from it after each toggle.
 */
package com.calnolor.jttxl.ui.im.selectImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.model.bean.NewContentBean;
import com.calnolor.jttxl.model.bean.ResultBean;
import com.calnolor.jttxl.model.bean.UploadBean;
import com.calnolor.jttxl.model.bean.UploadResultBean;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;
import com.calnolor.jttxl.ui.im.webview.GestureImageView;
import com.calnolor.jttxl.ui.im.webview.MyViewPager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PreviewPictureActivity extends BaseActivity {

	/**
	 * Copy of the intent's path list. There is one pager page per entry, in the same order.
	 */
	private ArrayList<String>               allPaths;
	private ArrayList<String>               selectedPaths;
	private MyViewPager viewPager;
	private ImageView selectCheckBox;
	private Button sureButton;
	private DisplayImageOptions             displayOptions;
	private LinearLayout					cloudCheckLayout;
	
	private ImageView cloudCheckBox;
	LoadingDialog loadingDialog;
	/**
	 * Per-page state of the second checkbox. The send button reads only the checkbox's tag, which
	 * mirrors the page toggled most recently.
	 */
	private boolean[]   cloudCheckedStates;
	private boolean[]   selectedStates;
	private int                             imageCount;

	private GestureImageView[] gestureImageViews;
	
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Comes from the "PhotoAlbumCloud" extra. It switches the button label and makes the send
	 * button upload instead of returning paths.
	 */
	private boolean cloudMode;
	private String cloudPath;
	private String cloudName;
	/**
	 * Set to -1 when the extra is absent. It is passed to the upload XML and request as the mime
	 * type.
	 */
	private int cloudBitmapType;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_preview_picture);

		//判断是否云空间上传图片，上传使用这个activity
		Intent intent = this.getIntent();
		// These are read before initViews runs, because initViews uses cloudMode to pick the
		// button label.
		cloudMode = intent.getBooleanExtra("PhotoAlbumCloud", false);
		cloudPath = intent.getStringExtra("PhotoAlbumCloudpath");
		cloudName = intent.getStringExtra("PhotoAlbumCloudName");
		cloudBitmapType = intent.getIntExtra("PhotoAlbumCloudbitmap", -1);
		
		// 获取屏幕的高和宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// Must run before initViews: createPageViews sizes its arrays from imageCount, which is
		// set here.
		initPathLists();
		
		// Built before initViews because createPageViews passes these options to every
		// displayImage call. The later cacheInMemory(true) is the value the builder keeps, and
		// RGB_565 uses two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
			  .cacheOnDisk(true)
		     .cacheInMemory(false)
		     .imageScaleType(ImageScaleType.EXACTLY)  
		     .cacheInMemory(true)
		      
		     .considerExifParams(true)
		     .bitmapConfig(Bitmap.Config.RGB_565).build();  
				
		// 关闭界面
		findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns the current selection under "paths" with result code 2.
				if (allPaths == null) {
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("paths", selectedPaths);
					PreviewPictureActivity.this.setResult(2, i);
					finish();
				}
			}
		});

		// 初始化界面
		initViews();
	}
	
	List<String> imagePathList;
	/**
	 * Requires the "pathList" extra, since it is handed straight to the ArrayList copy
	 * constructor. Every image starts ticked and no page starts cloud-checked. For example, three
	 * paths give selectedStates {true, true, true} and a button showing "(3)".
	 */
	private void initPathLists() {
		imagePathList = new ArrayList<String>();
		imagePathList = getIntent().getStringArrayListExtra("pathList");
		allPaths = new ArrayList<String>(imagePathList);
		selectedPaths = new ArrayList<String>(allPaths);
		imageCount = allPaths.size();
		selectedStates = new boolean[allPaths.size()];
		
		cloudCheckedStates = new boolean[allPaths.size()];
		for (int i = 0; i < selectedStates.length; i++) {
			selectedStates[i] = true;
		}
		
		for (int i = 0; i < cloudCheckedStates.length; i++) {
			cloudCheckedStates[i] = false;
		}
		
		
	}

	/**
	 * The label shows the size of selectedPaths. For example, two of three pages ticked in cloud
	 * mode gives "上传(2)".
	 */
	private void updateSendButton() {
		if(cloudMode){
			sureButton.setText("上传(" + selectedPaths.size() + ")");
		}else{
			sureButton.setText("发送(" + selectedPaths.size() + ")");
		}
	}

	private void initViews() {
		cloudCheckLayout = (LinearLayout) findViewById(R.id.tx_yt);
		cloudCheckBox = (ImageView) findViewById(R.id.image_yt);
		// Starts as false. The send button parses the tag's string form, so the tag must stay a
		// Boolean.
		cloudCheckBox.setTag(false);
		sureButton = (Button) findViewById(R.id.btn_sure);
		if(cloudMode){
			sureButton.setText("上传");
		}
		selectCheckBox = (ImageView) findViewById(R.id.select_txt);
		viewPager = (MyViewPager) findViewById(R.id.web_image_viewpager);
		// Leaves a 20 px gap between neighbouring pages.
		viewPager.setPageMargin(20);
		ImagePagerAdapter adapter = new ImagePagerAdapter(createPageViews());
		viewPager.setAdapter(adapter);
		
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Updates the tick box to match the newly shown page. It then resets the zoom of
				// that page's image through the array filled in createPageViews.
				if(selectedStates[viewPager.getCurrentItem()]) {
					selectCheckBox.setBackgroundResource(R.drawable.cb_on);
				} else {
					selectCheckBox.setBackgroundResource(R.drawable.cb_normal);
				}
				
				gestureImageViews[position].reset();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cloudMode){
					if(selectedPaths == null || selectedPaths.size() == 0) {
						Toast.makeText(PreviewPictureActivity.this, "请选择要发送的图片", Toast.DURATION_SHORT).show();
						return ;
					}
					
					if(selectedPaths == null || selectedPaths.size() == 0) {
						Toast.makeText(PreviewPictureActivity.this, "请选择要发送的图片", Toast.DURATION_SHORT).show();
						return ;
					}
					
					File file = new File(cloudPath);
					//虽然云空间返回是以/sdk/cloudid/   为开头的路径，但是做上传的时候，不需要这么长，只是  /sdk/ 就可以了
					String path = SPUtils.getString3(ctx, "parentCatalogId");
					String cloudid = SPUtils.getString3(VWeChatApplication.getInstance().getBaseContext(), "useridCloud");
					if(path.contains(cloudid)){
						path = CloudToolUtilXml.removeFirstOccurrence(path, cloudid);
					}
			  
					// A name without a dot gets a ".jpg" suffix, so "photo" becomes "photo.jpg".
					if(!cloudName.contains(".")){
						cloudName+=".jpg";
					}
					// Each ticked file uploads on its own. The upload that completes first calls
					// by1, which finishes the activity. The name is the text after the last '/',
					// so "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with no '/' is used whole.
					for(int i=0;i<selectedPaths.size();i++){
						int pathIndex1 = selectedPaths.get(i).lastIndexOf("/");
						String imgPath1 = selectedPaths.get(i).substring(0, pathIndex1+1);
						String imgName1 = selectedPaths.get(i).substring(pathIndex1+1,selectedPaths.get(i).length());
						File sendfile = new File(selectedPaths.get(i));
						uploadImage(ctx,sendfile,path,cloudBitmapType,selectedPaths.get(i),imgName1);
					}
				}else{
					if(selectedPaths == null || selectedPaths.size() == 0) {
						Toast.makeText(PreviewPictureActivity.this, "请选择要发送的图片", Toast.DURATION_SHORT).show();
						return ;
					}
				 	// The tag's string form, "true" or "false", is parsed back into the checkbox
				 	// state.
				 	boolean cloudChecked = Boolean.parseBoolean(cloudCheckBox.getTag()+"");
			    	// When the box is ticked, the original paths are returned unprocessed under
			    	// "pathsList", and no "tempList" is added.
			    	if(cloudChecked){
			    		Intent intent =new Intent();
						intent.putExtra("pathsList", selectedPaths);
						PreviewPictureActivity.this.setResult(2, intent);
						finish();
			    	}else{
				    	prepareAndReturnPaths();
				    }
				}
			}
		});
		
		updateSendButton();
		
		selectCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the current page's state, then rebuilds selectedPaths in page order rather
				// than tap order. For example, with three pages, unticking page 1 gives [p0, p2].
				selectedStates[viewPager.getCurrentItem()] = !selectedStates[viewPager.getCurrentItem()];
				if(selectedStates[viewPager.getCurrentItem()]) {
					selectCheckBox.setBackgroundResource(R.drawable.cb_on);
				} else {
					selectCheckBox.setBackgroundResource(R.drawable.cb_normal);
				}
				
				selectedPaths = new ArrayList<String>();
				for (int i = 0; i < selectedStates.length; i++) {
					if(selectedStates[i]) {
						selectedPaths.add(imagePathList.get(i));
					}
				}
				updateSendButton();
			}
		});
		
		
		cloudCheckLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips only the current page's state, and the tag copies the new value.
				cloudCheckedStates[viewPager.getCurrentItem()] = !cloudCheckedStates[viewPager.getCurrentItem()];
				if(cloudCheckedStates[viewPager.getCurrentItem()]) {
					cloudCheckBox.setBackgroundResource(R.drawable.cb_on);
					cloudCheckBox.setTag(true);
				} else {
					cloudCheckBox.setBackgroundResource(R.drawable.cb_normal);
					cloudCheckBox.setTag(false);
				}
				
			}
		});
	}

	ArrayList<String> tempPaths = new ArrayList<String>();
	ArrayList<String> base64Images = new ArrayList<String>();
	/**
	 * Processes the files on a new thread while a loading dialog is shown. For each ticked path
	 * that exists, savePic writes a processed copy, and savePic_2 derives a second file from that
	 * copy. Missing files are skipped, so the returned lists can be shorter than the selection.
	 */
	private void prepareAndReturnPaths() {
		loadingDialog = new LoadingDialog(PreviewPictureActivity.this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ArrayList<String> paths = new ArrayList<String>();
				
				// Cleared before the loop so a repeated send does not carry over entries from the
				// last run.
				tempPaths.clear();
				for (int i = 0; i < selectedPaths.size(); i++) {
					String imagePath = selectedPaths.get(i);
					File file = new File(imagePath);
					if(file.exists()){
						String path  = ThumbnailUtils.savePic(imagePath, true);
						paths.add(path);
						String temp = ThumbnailUtils.savePic_2(path);
						tempPaths.add(temp);
						String base64 = Base64.encodeToString(FileUtils.readFileToBytes(new File(path)),
								 Base64.NO_WRAP);
						base64Images.add(base64);
					}
					
				}
				
				if(loadingDialog != null){
					if(loadingDialog.isShowing()){
						loadingDialog.cancel();
					}
				}
				// paths and tempPaths are filled in step, so index i in "pathsList" matches index
				// i in "tempList".
				Intent intent = new Intent();
				intent.putExtra("pathsList", paths);
				intent.putExtra("tempList", tempPaths);
				PreviewPictureActivity.this.setResult(2, intent);
				finish();
			}
		}).start();
		
	}

	private List<View> createPageViews()
	{
		// Stores one GestureImageView per page, by index, so the page listener can reset the zoom
		// of the page being shown.
		gestureImageViews = new GestureImageView[imageCount];
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pageViews = new ArrayList<View>();
		
		for(int i = 0; i < imageCount; i++) {
			View view = inflater.inflate(R.layout.web_image_item, null);
			final GestureImageView image = (GestureImageView)view.findViewById(R.id.image);
			final ProgressBar progress  = (ProgressBar)view.findViewById(R.id.loading);
			gestureImageViews[i] = image;
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(VWeChatApplication.getAppContext())
					.threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO)
					.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13).build();
			// The loader is configured before displayImage is called on this page.
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage("file://"+allPaths.get(i), image, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}
			});
			
			pageViews.add(view);
		}
		
		// The pager gets the same image array so it can work with the image gestures.
		viewPager.setGestureImages(gestureImageViews);
		
		return pageViews;
	}
	
	/**
	 * Serves a fixed list of pages built ahead of time. The same View objects are added and
	 * removed as the user swipes, which is why isViewFromObject compares identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{
		private List<View> pageViews;
		
		public ImagePagerAdapter(List<View> pageViews)
		{
			this.pageViews = pageViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// 每次刷新都重建页面
		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so pages are rebuilt whenever the data set changes.
			return POSITION_NONE;
		}
	}
	
	@Override
	protected void onDestroy() {

		if(gestureImageViews != null) {
			// Drops the page image references when the activity is destroyed.
			gestureImageViews = null;
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			// Only the first back press, with repeat count 0, is handled here, and the event is
			// consumed. The result adds PhotoAlbumCloud = true, which the close button does not.
			if (allPaths == null) {
				finish();
			} else {
				Intent i = new Intent();
				i.putExtra("paths", selectedPaths);
				i.putExtra("PhotoAlbumCloud", true);
				PreviewPictureActivity.this.setResult(2, i);
				finish();
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
		
	/**
	 * The end point for every upload outcome. It broadcasts cloudSend 1008, returns selectedPaths
	 * under "pathsList" and finishes. It then toasts by code: 200 success, -102 only when the text
	 * is exactly "Network is unreachable", -1 failure, -111 file not found. Any other code gets no
	 * toast.
	 */
	private void by1(String path, int cloudSD) {
		
		Intent amr = new Intent("com.bramero.CloudDiskActivity");
		amr.putExtra("cloudSend", 1008);
		sendBroadcast(amr);
		
		Intent intent =new Intent();
    	intent.putExtra("pathsList", selectedPaths);
		PreviewPictureActivity.this.setResult(2, intent);
		finish();
		
		if(cloudSD == 200){
			CommonUtils.showToast(PreviewPictureActivity.this, "图片上传成功");
		}else if(cloudSD == -102){
			if(path.equals("Network is unreachable")){
				CommonUtils.showToast(PreviewPictureActivity.this, "请检查您的网络状态");
			}
		}else if(cloudSD == -1){
			CommonUtils.showToast(PreviewPictureActivity.this, "图片上传失败");
		}else if(cloudSD==-111){
			CommonUtils.showToast(PreviewPictureActivity.this, "图片未找到");
		}
		
		// The dialog is dismissed last, after finish has been called.
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	public void uploadImage(final Context context, final File file, final String path, final int mimetype, final String imgpath, final String imgname) {
		// If a dialog is already showing, it is reused, so several uploads started from one send
		// share one dialog.
		if(loadingDialog == null || !loadingDialog.isShowing()){
			loadingDialog = new LoadingDialog(ctx, R.style.dialogNeed, "正在上传图片...");
			loadingDialog.show();
		}
		/* 
		 * 上传分三步：
		 * 一、请求上传地址，得到redirectionUrl和上传任务ID
		 * 二、提交上传任务
		 * 三、向redirectionUrl发送文件
		 */
		String xml = CloudToolUtilXml.buildUploadFileXml(1,mimetype,"",path,imgpath,imgname,mimetype);
		// Step one posts the XML together with the token stored in preferences. If this request
		// fails, by1 gets the error text with code -102.
		CloudInterfaceTool.postXmlAsync(file, xml, "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IUploadAndDownload",SPUtils.getString3(context, "getTokenCloud"), new CloudICallBack() {
			
			@Override
			public void onSuccess2(final String responseMsgXML) {
				UploadBean uploadBean = CloudInterfaceTool.parseUploadBean(responseMsgXML);
				NewContentBean newContentBean = uploadBean.getNewContentBean();
				UploadResultBean uploadResultBean = uploadBean.getUploadResultBean();
				
				final String redirectionUrl = uploadResultBean.getRedirectionUrl();
				String uploadTaskID = uploadResultBean.getUploadTaskID();
				// The task ID is Base64-encoded with the DEFAULT flag, which adds line breaks,
				// before it goes into step two.
				String uploadTaskIDEncoded = new String(Base64.encode(uploadTaskID.getBytes(),
								Base64.DEFAULT));
				String contentType = "0";
				String contentInfoFlag = "1";
				String xml1 = CloudToolUtilXml.buildUploadFileXml(1,mimetype,"",path,imgpath,imgname, mimetype);
				CloudInterfaceTool.uploadFileAsync(file, xml1,redirectionUrl,uploadTaskIDEncoded,contentType,contentInfoFlag,SPUtils.getString3(context, "getTokenCloud"),String.valueOf(mimetype),newContentBean.getContentName(), new CloudICallBack() {
					
					@Override
					public void onSuccess2(final String responseMsgXML) {
						UploadBean uploadBean = CloudInterfaceTool.parseResultBean(responseMsgXML);
						
						ResultBean result = uploadBean != null ? uploadBean.getResult() : null;
						// Only a result code of "0" goes on to send the file. A null or other
						// result is reported as -1.
						if(uploadBean!=null&&result!=null&&result.getResultCode().equals("0")){
							File file = new File(imgpath);
							AsyncHttpClient client = new AsyncHttpClient();
						    
				            try {
				                RequestParams params = new RequestParams();
				                // This call throws FileNotFoundException when the file at imgpath
				                // is missing, which is reported as -111.
				                params.put("file", file);
				                // 需要给实例化的client设置redirectionUrl
				                client.post(redirectionUrl, params,new AsyncHttpResponseHandler(){
				        				@Override
				        				public void onSuccess(int statusCode,String content) {
				        				 	super.onSuccess(statusCode,content);
					        					// Only a status of exactly 200 counts as success.
					        					// Any other status is reported as -1.
					        					if(200==statusCode){
													by1("", statusCode);
						        				}else{
													by1("", -1);
						        				}
					        				}
				        				@Override
				        				public void onFailure(Throwable error, String content) {
				        					by1("", -1);
				        				}
				        			});
				            } catch(FileNotFoundException e) {
				            	e.printStackTrace();
				            	by1("", -111);
				            }
						}else{
							by1("", -1);
						}
					}
					@Override
					public void onFailure(String error) {
						// A failure in step two passes the error text to by1 with code -1.
						by1(error, -1);
					}
				});
			}
			
			@Override
			public void onFailure(String error) {
				by1(error, -102);
			}
		});
	}
}
