/*
 * Runs the user's profile page: avatar, name, department, points score and remaining call time,
 * plus entries that open other screens. To change the avatar, a popup offers the camera or the
 * album. onActivityResult sends either image to the system crop screen, writes the cropped bitmap
 * to photoPath, and SavePersonPhotoTask uploads it. On success the new avatar is shown, copied and
 * stored, and other screens are notified by broadcast. refreshReceiver is registered in onCreate
 * and unregistered in onDestroy, and it routes refresh requests to handler on the main thread.
 * onCreate must bind views before initData, because loadServiceStatus writes to telDurationTv.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.OnlineMobileBrowserActivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.UriUtils;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.db.ImportApp;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.setting.subscribe.SubscribeListActivity;
import com.calnolor.jttxl.ui.theother.AboutVActivity;
import com.calnolor.jttxl.ui.theother.MoreActivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.UserHeadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class MeActivity extends Activity implements View.OnClickListener{
	
	
	private ImageView avatarView;//头像
	private PopupWindow popupWindow;
	
	private TextView personNameTv;
	private TextView unitNameTv;
	
	
	private RelativeLayout customerManagerLayout;//我的客服经理
	private RelativeLayout applicationLayout;//应用中心
	private RelativeLayout settingLayout;//更多
	private RelativeLayout onlineCustomerLayout;//在线客服
	private RelativeLayout subscribeLayout; // 订阅号
	private RelativeLayout recommendedLayout;//推荐给朋友界面
	private RelativeLayout vipPrivilegeLayout;//v通的vip特权
	private LinearLayout photoSettingLayout;//头像设置
	private LinearLayout imsContainerLayout;//我的im电信账号
	/**
	 * Captured at construction; it is the activity itself and is passed wherever a Context is
	 * needed.
	 */
	Context context = MeActivity.this;
	Toast toast;
	private ACache cache;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and every crop
	 * is started with CROP_CAMERA_IMAGE_FILE so both image sources end in the same branch.
	 */
	private static final int IMAGE_FILE=1;  
	private static final int IMAGE_ALBUM=2;
	private static final int CROP_CAMERA_IMAGE_FILE=3;
	private static final int CROP_ALBUM_IMAGE_FILE=4;
	
	/**
	 * Per-user directory holding the avatar file and the copy named after the server's avatar
	 * file.
	 */
	private File avatarDir;
	
	/**
	 * Single file shared by the camera output, the cropped result and the upload, so a new capture
	 * or crop overwrites the previous one.
	 */
	private String photoPath;
	private TextView integralTv;
	private TextView scoreTv;
	/**
	 * Holds the cropped bitmap between the crop result and the upload's completion, where it is
	 * replaced by its circular version.
	 */
	private Bitmap photoBitmap;          // 手机拍照返回的图像
	private LoadingDialog loadingDialog;
	MessageManager messageManager;
	/**
	 * 0 while no points request is running and 1 while one is; loadIntegral starts a new request
	 * only at 0.
	 */
	private int integralLoading = 0;
	private TextView telDurationTv; // 剩余电话时长
	/**
	 * Remaining call time shown in telDurationTv; set from the duration broadcast and reset to "0"
	 * on a V2 type 17 broadcast.
	 */
	public String leftDuration = "0";
	
	private boolean hasResumed;
	private boolean pendingFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for refresh, V2 and call-duration broadcasts; each action is dispatched by
		// refreshReceiver.
		setContentView(R.layout.activity_me_main);
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ME_REFRESH_BROADCAST");

		intentFilter.addAction("com.calnolor.jttxl.V2");
		intentFilter.addAction("com.bramero.voipappDurationUp");
		registerReceiver(refreshReceiver, intentFilter);
		
		// Must be set before bindViews, which queries it for the unread badge.
		messageManager = MessageManager.getInstance(this);
		initPopupWindow();
		bindViews();
		initData();
		
		setClickListeners();
		
		initEmpty();

	}

	
	private void initEmpty() {
		
	}
	
	private void setClickListeners() {
		customerManagerLayout.setOnClickListener(this);//我的客服经理
		applicationLayout.setOnClickListener(this);//应用中心
		settingLayout.setOnClickListener(this);//更多
		onlineCustomerLayout.setOnClickListener(this);//在线客服
		subscribeLayout.setOnClickListener(this); // 我的订阅号
		recommendedLayout.setOnClickListener(this);//推荐给朋友界面
		vipPrivilegeLayout.setOnClickListener(this);//v通的vip特权
		
		findViewById(R.id.more_sign_iv).setOnClickListener(this);
		findViewById(R.id.integral_rl).setOnClickListener(this); //点击进入积分页面
		findViewById(R.id.me_about).setOnClickListener(this); //问题与反馈
		// Signing in is not done here; a V1 broadcast of type 1009 tagged "me" asks the receiving
		// screen to do it.
		findViewById(R.id.more_sign_layout).setOnClickListener(new View.OnClickListener() { // 直接签到
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.calnolor.jttxl.V1");
				i.putExtra("type", 1009);
				i.putExtra("SIGN", "me");
				sendBroadcast(i);
				
			}
		});
	}

	private void bindViews() {
		avatarView = (ImageView) this.findViewById(R.id.more_person_photo_setting_iv);
		personNameTv = (TextView) this.findViewById(R.id.more_person_name_tv);
		unitNameTv = (TextView) this.findViewById(R.id.me_unitname_tv);
		customerManagerLayout = (RelativeLayout) this.findViewById(R.id.me_customerManager_relayout);
		applicationLayout = (RelativeLayout) this.findViewById(R.id.me_application_relayout);
		settingLayout = (RelativeLayout) this.findViewById(R.id.me_set_relayout);
		onlineCustomerLayout = (RelativeLayout) this.findViewById(R.id.rl_online_customer);
		subscribeLayout = (RelativeLayout) this.findViewById(R.id.me_subscribe_relayout);
		recommendedLayout = (RelativeLayout) this.findViewById(R.id.me_recommended_to);
		vipPrivilegeLayout = (RelativeLayout) this.findViewById(R.id.me_application_v_tequan);
		photoSettingLayout = (LinearLayout) this.findViewById(R.id.more_person_photo_setting_layout);
		photoSettingLayout.setOnClickListener(this);
		imsContainerLayout = (LinearLayout)this.findViewById(R.id.ims_container_ll);
		telDurationTv = (TextView) this.findViewById(R.id.left_tel_duration_tv);
		scoreTv = (TextView)findViewById(R.id.score_tv);
		
		// Chat list entry "4" with read flag "0" counts as unread and shows the badge; the same
		// check runs again on a type 2 refresh broadcast.
		ChatListInfo msg = messageManager.getChatListInfo("4", LoginUtil.getCurrentUserId());
		if (msg != null && "0".equals(msg.getIsRead())) {
			findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.show_icon_1).setVisibility(View.GONE);
		}

	}

	private void initData() {
		cache = ACache.get(this);
		avatarDir = new File(Constant.getUserRootPath()+".Avatar/");
		if(!avatarDir.exists()){
			avatarDir.mkdirs();
		}
		// For example, user id 42 gives ".../.Avatar/42.jpg" under the user root path.
		photoPath = avatarDir.getAbsolutePath()+File.separator + LoginUtil.getUserId(context) +".jpg";
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		// Runs after bindViews because it writes leftDuration into telDurationTv at once.
		loadServiceStatus();
	}
	
	public void refreshUserInfo() {
		UserHeadUtil.loadHead(avatarView);
		personNameTv.setText(LoginUtil.getUserDisplayName(context));
		EnterpriseInfo info = LoginUtil.getEnterpriseInfo();
		// Shows an empty department when no enterprise info is available.
		unitNameTv.setText(info != null ? info.getDepartmentName() : "");
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing "type" extra defaults to 1, so a bare refresh broadcast reloads the avatar
			// and name.
			int type = intent.getIntExtra("type", 1);
			if (action.equals("ME_REFRESH_BROADCAST")) {
				if (type == 1) {
					handler.sendEmptyMessage(1);
				} else if (type == 2){
					ChatListInfo info = messageManager.getChatListInfo("4", LoginUtil.getCurrentUserId());
					if (info != null && "0".equals(info.getIsRead())) {
						findViewById(R.id.show_icon_1).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.show_icon_1).setVisibility(View.GONE);
					}
				}
			} else if ("com.calnolor.jttxl.V2".equals(action)) {
				if (type == 17) {
					refreshUserInfo();
					// Only the field is reset; the text view keeps its old value until
					// loadServiceStatus or a duration broadcast writes it again.
					leftDuration = "0";
				}
			} else if ("com.calnolor.jttxl.getCorpAppList".equals(action)){
				loadServiceStatus();
			} else if("com.bramero.voipappDurationUp".equals(intent.getAction())){
				// The "rest" extra is shown as sent, without parsing.
				leftDuration = intent.getStringExtra("rest");
				telDurationTv.setText(leftDuration);
			}
		}

	};

	/**
	 * Created on the main thread, so messages sent from callbacks or background code run their UI
	 * work there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 刷新头像和用户名
				refreshUserInfo();
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MeActivity.this, "网络异常");
				break;
			case 7:
				UIHelper.showToast(MeActivity.this, "请选择图片文件");
				break;
			default:
				break;
			}
		}
	};

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back press is handled; repeats and other keys return false without
	    // calling super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if (null != popupWindow && popupWindow.isShowing()) {
	    		popupWindow.dismiss();
	    	} else {
	    		// Without an open popup, back does not finish this activity; it broadcasts V1 type
	    		// 2 and the receiver decides what happens.
	    		Intent it = new Intent();
		    	it.setAction("com.calnolor.jttxl.V1");
		    	it.putExtra("type", 2);
		    	sendBroadcast(it);
	    	}
	    } else {
	    	return false;
	    }
	    return true;
	  }
	  
		@Override
		protected void onResume() {
			// Runs on every resume: sends V1 type 1010, reloads avatar and name, requests the
			// points total and updates the show_icon_7 badge.
			Intent i = new Intent("com.calnolor.jttxl.V1");
			i.putExtra("type", 1010);
			sendBroadcast(i);
			refreshUserInfo();
			loadIntegral();
			
			WorkUtil.updateVersionTag(context, findViewById(R.id.show_icon_7));

			super.onResume();
			if (!hasResumed) {
				hasResumed = true;
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera wrote the full image to photoPath through EXTRA_OUTPUT, so the crop reads
		// that file and the returned intent is not used.
		if (requestCode == IMAGE_FILE  && resultCode==RESULT_OK) {
			// 启动系统裁剪
			try {
				// 多发一条更新系统图库的广播
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
				startActivityForResult(buildCropIntent(Uri.fromFile(new File(photoPath))), CROP_CAMERA_IMAGE_FILE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == CROP_CAMERA_IMAGE_FILE){
			// The cropped bitmap arrives in the "data" extra because buildCropIntent sets
			// return-data; a null intent means nothing is saved or uploaded.
			if(data != null){
				photoBitmap = (Bitmap)data.getParcelableExtra("data");//裁剪后返回的bitmap
				File f = new File(photoPath);
				if (photoBitmap != null) {
					try{
						BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(f));
						// 根据指定的图像格式将位图的压缩写入到指定的输出流中。
						photoBitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);  
						outStream.flush();
						outStream.close();
						// The dialog is dismissed in SavePersonPhotoTask.onPostExecute once the
						// upload finishes.
						loadingDialog.show();
						new SavePersonPhotoTask().execute();
					} catch (IOException e) {}
				}
			}
		} else if (IMAGE_ALBUM == requestCode) {
			finishActivity(2);
            if (2 == requestCode && resultCode == Activity.RESULT_OK) {
                if (null != data) {
                	Uri uri = data.getData();
					try {
						// Resolves the file path through the media store's DATA column of the
						// first row; any failure, such as a null cursor, is caught and silently
						// ends the flow.
						Cursor cursor = managedQuery(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		                cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						// Non-image selections post message 7, which shows a toast, and no crop is
						// started.
						if (!FileUtils.isImage(path)) {
							handler.sendEmptyMessage(7);
							return;
						}
		                File f = new File(path);
		                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
		                startActivityForResult(buildCropIntent(Uri.fromFile(f)), CROP_CAMERA_IMAGE_FILE);
					} catch (Exception e) {}
                }
            }
		} else if(requestCode == CROP_ALBUM_IMAGE_FILE){
			finishActivity(4);
            if (4 == requestCode && resultCode == Activity.RESULT_OK) {
                if (null != data) {
                	Uri uri = data.getData();
					try {
						String result;
						// Tries a direct file path first and falls back to querying the content
						// URI when that yields nothing.
						result = UriUtils.getFilePathFromUri(uri);
						if (StringUtils.isEmpty(result)) {
							result = UriUtils.getPathFromContentUri(this, uri);
						}
						if (!FileUtils.isImage(result)) {
							handler.sendEmptyMessage(7);
							return;
						}
						File f = new File(result);
		                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
		                // The album file is only read by the crop; the cropped result is later
		                // written to photoPath, so the picked file itself is not changed.
		                startActivityForResult(buildCropIntent(Uri.fromFile(f)), CROP_CAMERA_IMAGE_FILE);
					} catch (Exception e) {}
                }
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 调用系统的裁切
	 * 
	 * @param picUri
	 * @return
	 */
	public static Intent buildCropIntent(Uri picUri) {
		// Asks for a square crop scaled to 77 by 77 pixels, returned as a bitmap in the result's
		// "data" extra that onActivityResult reads for CROP_CAMERA_IMAGE_FILE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picUri, "image/**");
		intent.putExtra("crop", "true"); // 设置允许裁剪
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 77); // 输出图片大小
		intent.putExtra("outputY", 77);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.me_application_relayout://进入应用中心
			Intent intent = new Intent();
			intent.setClass(this, MeApplicationAddActivity.class);
			startActivity(intent);
			break;
		case R.id.me_about://问题与反馈
			intent = new Intent();
			intent.setClass(this, ServiceBrowserActivity.class);
			intent.putExtra("app_name", "问题与反馈");
			intent.putExtra("url",URLConnect.buildUniqueUrl("/h5/html/comProblem/index.html"));
			intent.putExtra("hideRight", true);
			intent.putExtra("isUpload", true);
			startActivity(intent);
			break;
		case R.id.me_set_relayout://进入设置界面
			intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.me_customerManager_relayout://客户经理
			// Opens the customer service account with the app's id, name and icon. If building or
			// starting that intent throws, it opens the same screen with no extras. A missing app
			// only shows a toast.
			ImportApp app = SNManage.getInstance().getKhjlImportApp();
			if (app != null) {
				try {
					intent = new Intent(this, ServiceNoIMActivity.class);
					intent.putExtra("app_id", app.getAppId());
					intent.putExtra("app_name", app.getAppName());
					intent.putExtra("app_url", app.getAppIcon());
					intent.putExtra("req_type", "customer");
					intent.putExtra("SN_TYPE", "3");
					startActivity(intent);
					// The operation log is reported only after the screen starts without throwing.
					checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getUserId(this), "服务号", "1", "customer", app.getAppId());
				} catch (Exception e) {
					startActivity(new Intent(this, ServiceNoIMActivity.class));
				}
			} else {
				showToast("抱歉，出错了");
			}
			break;
		case R.id.more_person_photo_setting_iv://弹出图形
			showAvatarMenu();
			break;
		case R.id.more_person_photo_setting_layout:
			startActivity(new Intent(this, MyCenterActivity.class));
			break;
		// These three ids live in the popup layout; initPopupWindow sets this class as their
		// listener, so they arrive here.
		case R.id.take_photo_ll://拍照  
			takePhoto();
			popupWindow.dismiss();
			break;
		case R.id.photo_album_ll://图片选取
			pickFromAlbum();
			popupWindow.dismiss();
			break;
		case R.id.cancle_ll:
			popupWindow.dismiss();
			break;
		case R.id.rl_online_customer:
			startActivity(new Intent(this,OnlineMobileBrowserActivity.class));
			break;
		case R.id.me_subscribe_relayout:
			startActivity(new Intent(this,SubscribeListActivity.class));
			break;
		case R.id.me_recommended_to:
			startActivity(new Intent(this,ShareInfoActivity.class));
			break;
		case R.id.me_application_v_tequan:
			intent = new Intent();
			intent.setClass(this, AboutVActivity.class);
			startActivity(intent);
			break;
		// Both ids open the same points page in the embedded browser, with an empty title and the
		// right button hidden.
		case R.id.integral_rl:
		case R.id.me_score_container_ll:
			String url = URLConnect.buildUniqueUrl("/h5/integral/integralIndex.html");
			Intent intent2 = new Intent(this, ServiceBrowserActivity.class);
			intent2.putExtra("app_name", "");
			intent2.putExtra("url", url);
			intent2.putExtra("hideRight", true);
			startActivity(intent2);
			break;
			default:
				break;
		}
	}
	
	public void loadIntegral() {
		if (integralLoading == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Set inside the worker thread and cleared at its end whether the request
						// succeeds, fails or throws, so the next resume can start another.
						integralLoading = 1;
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("telNum", LoginUtil.getCurrentUserName());
						String resultData =  HttpUtil.getInstance().requestAes(params, "1308");
						if (resultData != null) {
							try {
								JSONObject object = JSON.parseObject(resultData);
								final JSONObject result = AllUtil.decryptResponse(getApplicationContext(), object);
								// The code is read from the raw response while the total comes
								// from the decrypted object; any other code or any exception
								// leaves the shown score unchanged.
								if ("0000".equals(object.getString("response_code"))) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (result != null) {
												// integralTv is never bound in this class; the total
												// is shown in the bound score view.
												if (integralTv != null) {
														integralTv.setText(String.valueOf(result.getIntValue("totalIntegral")));
												}
												// The total is written on the UI thread via
												// runOnUiThread because views cannot be touched from
												// the worker thread.
												scoreTv.setText(String.valueOf(result.getIntValue("totalIntegral")));
											}
										}
									});
								}
							} catch (Exception e) {}
						}
						integralLoading = 0;
					}
				}).start();
			}
		}
	
	private void showAvatarMenu() {
		showPopupWindow();
	}
	
	/**
	 * Reuses one Toast, so repeated calls replace the visible text instead of queuing new toasts.
	 */
	public void showToast(CharSequence text){
		if(toast == null)
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		else
		{
			toast.setText(text);
		}
		
		toast.show();
	}
	
	
	private void takePhoto() {
		if (Environment.getExternalStorageDirectory().getAbsolutePath()==null) {
			Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(photoPath);  
		// 拍照结果写入头像文件，供后续裁剪和上传
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// The camera writes straight to photoPath, which the IMAGE_FILE branch of onActivityResult
		// then crops.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,  
		         Uri.fromFile(dir));
		this.startActivityForResult(intent, IMAGE_FILE);  
	}
	
	public Bitmap toCircleBitmap(Bitmap bitmap) {
		 int width = bitmap.getWidth();
		 int height = bitmap.getHeight();
		 float roundPx;
		 float left,top,right,bottom,dtop,dbottom,dleft,dright;
		 
		  // Takes the largest centered square and clips a circle from it. For example, 100 by 60
		  // gives clip 20, source (20,0,80,60), destination (0,0,60,60) and radius 30. Portrait
		  // images keep the top square instead of a centered one.
		  if (width <= height) {
	            roundPx = width / 2;
	            left = 0;
	            top = 0;
	            right = width;
	            bottom = width;
	            height = width;
	            dleft = 0;
	            dtop = 0;
	            dright = width;
	            dbottom = width;
	        } else {
	            roundPx = height / 2;
	            float clip = (width - height) / 2;
	            left = clip;
	            right = width - clip;
	            top = 0;
	            bottom = height;
	            width = height;
	            dleft = 0;
	            dtop = 0;
	            dright = height;
	            dbottom = height;
	        }
		  Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(output);
	      final int color = 0xff424242;
	      final Paint paint = new Paint();
	      final Rect src =new Rect((int)left,(int)top,(int)right,(int)bottom);
	      final Rect dst =new Rect((int)dleft,(int)dtop,(int)dright,(int)dbottom);
	      final RectF rectF = new RectF(dst);
	      
	      paint.setAntiAlias(true);
	      // Starts from a fully transparent canvas so pixels outside the circle stay transparent.
	      canvas.drawARGB(0, 0, 0, 0);
	      paint.setColor(color);
	      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	      // SRC_IN keeps bitmap pixels only where the circle was drawn; the circle's gray color
	      // affects nothing beyond its coverage.
	      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	      canvas.drawBitmap(bitmap, src, dst, paint);
	      
	      return output;
	      
	}
	

	/**
	 * Uploads photoPath as the "avatar" part of request "1601" with the user id, off the main
	 * thread, then applies the result on the UI thread.
	 */
	class SavePersonPhotoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userId", LoginUtil.getUserId(context));
			File file = new File(photoPath);  
			return HttpUtil.getInstance().postWithParams(paramsMap, "1601", "avatar", file.getAbsolutePath());
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// When there is no network, checkNetwork shows its own toast and no result message
			// follows.
			if (checkNetwork(MeActivity.this)) {
				if (result==null) {
					Toast.makeText(MeActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
				} else if(result.equals("offline")){
					showOfflineToast(MeActivity.this);
				} else{
					try {
						org.json.JSONObject json = new org.json.JSONObject(result);
						String responseCode = json.getString("result");
						if("200".equals(responseCode)){
							// Replaces the square bitmap with its circular version before showing
							// it.
							photoBitmap = toCircleBitmap(photoBitmap); // 裁成圆形
							avatarView.setImageBitmap(photoBitmap); // 显示一下
							// Runs before the login data is updated; it copies photoPath under the
							// server's file name and calls the contact service with the URL.
							syncAvatarToWeixin(json.getString("avatar")); // 服务器返回的头像地址
							
							String url = json.getString("avatar"); // 头像地址
							LoginUtil.setUserAvatar(url);
							LoginUtil.updateCurrentHeadPhoto(url);
							
							{ // 发送广播更新微信联系人头像
								Intent intent = new Intent("com.bramero.WeixinAddressActivity");
								sendBroadcast(intent);
							}
							{ // 通知V2页面头像已更新
								Intent intent = new Intent("com.calnolor.jttxl.V2");
								intent.putExtra("type", 3);
								sendBroadcast(intent);
							}
							{ // 通知V2页面头像已更新
								Intent intent = new Intent("com.calnolor.jttxl.V2");
								intent.putExtra("type", 19);
								sendBroadcast(intent);
							}
							{ // 通知V1页面刷新
								Intent intent = new Intent("com.calnolor.jttxl.V1");
								intent.putExtra("type", 257);
								sendBroadcast(intent);
							}
							
							// Message 1 reloads the head through UserHeadUtil, which now sees the
							// URL just stored in LoginUtil.
							handler.sendEmptyMessage(1);
							Toast.makeText(MeActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	public void syncAvatarToWeixin(String url){
		// Takes the part after the last slash as the file name, e.g. "a/b/c123.png" becomes
		// "c123.png"; an empty URL or one without a slash does nothing.
		if(StringUtils.isNotEmpty(url) && url.lastIndexOf("/") > -1){
			String photoName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
			File temp = new File(photoPath);  
			try {
				File file = new File(avatarDir.getAbsolutePath()+File.separator+ photoName);
				FileInputStream in = new FileInputStream(temp);
				byte[] b = new byte[1024];
				int n = 0;
				FileOutputStream outStream = new FileOutputStream(file);
				// Copies in 1 KB chunks until read returns -1.
				while ((n = in.read(b)) > 0) {
					outStream.write(b, 0, n);
				}
				in.close();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs even when the copy above failed, because the exceptions are only printed.
			new WeixinService().updateAvatar(LoginUtil.getUserId(context), url, this);
		}
	}
	
    
    private void pickFromAlbum() {
    	// The result arrives with request code 4 and is handled by the CROP_ALBUM_IMAGE_FILE
    	// branch of onActivityResult.
    	startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"),CROP_ALBUM_IMAGE_FILE);
    }
	
    @Override
	protected void onDestroy() {
    	// Pairs with registerReceiver in onCreate; skipping it would leak the receiver and its
    	// reference to this activity.
    	unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
    
    private void loadServiceStatus() {// 查询电信账号申请状态
		// Shows the current leftDuration right away, before the request completes.
		telDurationTv.setText(leftDuration);
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				// Request "2301" is sent with no parameters.
				String res = HttpUtil.getInstance().requestPlain(paramsMap, "2301");
				return res;
			}
			
			@Override
			protected void onPostExecute(String result) {
				handleStatus(result);
			}
			
			protected void handleStatus(String result) {
				try {
					// An empty or null reply, a parsed reply and a parse error all end the same
					// way: the IMS container hidden and the points row and its divider shown.
					if (result == null || "".equals(result)) {
						imsContainerLayout.setVisibility(View.GONE);
						findViewById(R.id.integral_rl).setVisibility(View.VISIBLE);
						findViewById(R.id.line_1_1).setVisibility(View.VISIBLE);
					} else {
						org.json.JSONObject json = new org.json.JSONObject(result);
							imsContainerLayout.setVisibility(View.GONE);
							findViewById(R.id.integral_rl).setVisibility(View.VISIBLE);
							findViewById(R.id.line_1_1).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					imsContainerLayout.setVisibility(View.GONE);
					findViewById(R.id.integral_rl).setVisibility(View.VISIBLE);
					findViewById(R.id.line_1_1).setVisibility(View.VISIBLE);
				}
			}
			
		}.execute();
	}
    
    public boolean checkNetwork(Activity act){
		boolean isConnect = true;
		ConnectivityManager conManager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false and shows a toast when there is no connectivity service or no active
		// network that is available.
		if(conManager == null){
			Toast.makeText(act, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
			isConnect = false;
		}
		else
		{
			NetworkInfo info = conManager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				Toast.makeText(act, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
				isConnect = false;
			}
		}
		return isConnect;
    }
    
    public void showOfflineToast(Context con){
    	Toast.makeText(con, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
	}
    
    private void initPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(this); 
		View takePhotoPopup=inflater.inflate(R.layout.post_photo_popuwindow_layout, null); 
		takePhotoPopup.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		takePhotoPopup.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		takePhotoPopup.findViewById(R.id.cancle_ll).setOnClickListener(this);
		
		// Full width and content height, so the menu spans the bottom edge when shown.
		popupWindow = new PopupWindow(takePhotoPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popupWindow设置一个背景才有效

	}

	private void showPopupWindow() {
		// Anchored to post_talk_ll and shown at the bottom edge across the full width.
		popupWindow.showAtLocation((View) findViewById(R.id.post_talk_ll), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		popupWindow.setFocusable(true); // 使其聚集
		popupWindow.setTouchable(true);
		// With outside touches disabled, the menu closes through its buttons or the back key,
		// which onKeyDown handles.
		popupWindow.setOutsideTouchable(false);// 不允许在外点击消失
	}

	
	
	
}
