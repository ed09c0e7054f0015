/*
 * Builds a screen of account and app options and runs the jobs behind them: logout through a
 * bottom popup, clearing local messages and caches, re-downloading the contacts directory through
 * the update-setting presenter, restoring recent chat history with a progress bar, and changing
 * the avatar by camera or gallery, then crop and upload. Work off the UI thread uses plain
 * threads, AsyncTask or a Timer, and comes back through runOnUiThread or messageHandler, whose
 * message codes drive toasts and the progress bar. Holding the gestures row for five seconds zips
 * the crash logs, asks for confirmation and uploads them. Each job assigns a new loadingDialog
 * before showing it, so the latest job owns that shared field.
 */
package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.presenter.IUpdateSettingPresenter;
import com.calnolor.jttxl.addressbook.presenter.UpdateSettingPresenter;
import com.calnolor.jttxl.addressbook.view.IUpdateSettingView;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.hanlder.NotifyMessageHandler;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.adpater.MyDownloadDialog;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.UriUtils;
import com.calnolor.jttxl.ui.im.announcement.util.GGUtil;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.util.ZipUtils;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.util.SortSharedPre;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.newVersion.VersionCheck;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every option row registered in initClickListeners, and as the
 * view side of the update-setting presenter used by the contacts re-download.
 */
public class MoreActivity extends BaseActivity implements OnClickListener,IUpdateSettingView {
	private AlertDialog.Builder dialogBuilder;
	private View popupView;
	private PopupWindow popupWindow;
	private LayoutInflater layoutInflater;
	private LoadingDialog loadingDialog;
	/**
	 * Member id read once in initData; it names the local avatar file and is sent as the userId
	 * parameter of the avatar upload.
	 */
	private String userId;

	/**
	 * 缓存人员头像路径
	 */
	private File avatarDir;
	/**
	 * Fixed path of the form <avatarDir>/<userId>.jpg; the camera writes here, the crop reads from
	 * here and the cropped bitmap is written back here before upload.
	 */
	private String avatarPath;
	/**
	 * Holds the cropped bitmap from savePersonPhoto until the upload succeeds, when it is replaced
	 * by its circular version.
	 */
	private Bitmap avatarBitmap;
	private WeixinService weixinService;
	private MessageManager messageManager;

	/** 按下的时间，用于判断是否长按 */
	long touchDownTime = 0;

	VersionCheck versionCheck;
	/**
	 * Read by uploadLogFile for the "ENTERPRISE_INFO" entry sent as corpId; assigned last in
	 * onCreate, after the listeners are attached.
	 */
	public ACache cache;
	private LinearLayout cancelLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more);
		// The presenter is created before the listeners so the contacts re-download confirm can
		// call it.
		this.updateSettingPresenter = new UpdateSettingPresenter(this,this);
		initPopupMenu();
		// initData must run before any click: it creates the "请稍候..." loadingDialog that
		// clearCache and savePersonPhoto show without creating their own.
		initData();
		initClickListeners();

		cache = ACache.get(MoreActivity.this);
	}

	@Override
	protected void onResume() {
		// Refreshes the version badge on each return to the screen, so it reflects a version check
		// done elsewhere.
		WorkUtil.updateVersionTag(ctx, findViewById(R.id.show_icon_version));
		super.onResume();
	}

	/**
	 * Inflates the logout confirm popup once; showLogoutPopup only displays it. Also creates the
	 * VersionCheck used by checkNewVersion.
	 */
	private void initPopupMenu() {

		versionCheck = new VersionCheck(MoreActivity.this);
		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.workflow_menu, null);
		Button quxiaoBtn = (Button) popupView.findViewById(R.id.quxiao);
		quxiaoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		Button queDingBtn = (Button) popupView.findViewById(R.id.queding);
		// Logout confirm: shows a progress dialog, then on a new thread tells the IM service to
		// clear its notifications, logs out, opens the login screen with isQuite set and finishes
		// every activity tracked by ActivityManager.
		queDingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					loadingDialog = new LoadingDialog(MoreActivity.this, R.style.dialogNeed, "正在退出...");
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
						LoginUtil.logoutWithTip("no");
						Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
						intent.putExtra("isQuite", true);
						startActivity(intent);
						ActivityManager.finishAll();
						try {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
						overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}
				}).start();
			}
		});

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Giving the popup a background drawable is what lets it be dismissed by the back key and
		// by outside touches on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void setChecked(boolean checked) {

	}

	/**
	 * Registers this activity as the click listener for every option row; the gestures row also
	 * gets a touch listener that turns a five-second hold into the crash-log upload.
	 */
	private void initClickListeners() {
		findViewById(R.id.more_change_password_rl).setOnClickListener(this);
		findViewById(R.id.rl_gestures).setOnClickListener(this);
		findViewById(R.id.rl_floatwindow).setOnClickListener(this);
		findViewById(R.id.more_empty_cache).setOnClickListener(this);
		findViewById(R.id.about_v_rl).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.about_rl).setOnClickListener(this);
		findViewById(R.id.rl_update_log).setOnClickListener(this);
		findViewById(R.id.more_tanping_set).setOnClickListener(this);
		findViewById(R.id.all_sqlite_download_rl).setOnClickListener(this);
		findViewById(R.id.rl_get_his_message).setOnClickListener(this);
		findViewById(R.id.more_change_password_rll).setOnClickListener(this);
		findViewById(R.id.more_gestures_rl).setOnClickListener(this);
		// On press, any pending hold timer is cancelled and a fresh one is scheduled for 5000 ms,
		// so only the latest press can fire MyTimetask. On release the timer is cancelled; if the
		// hold lasted at least 5000 ms the event is consumed so the row's click does not also open
		// the gestures screen.
		findViewById(R.id.more_gestures_rl).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						v.setBackgroundResource(R.color.need_yellow);
						touchDownTime = System.currentTimeMillis();
						if (timer != null) {
							timer.cancel();
						}
						if (timerTask != null) {
							timerTask.cancel();
						}
						timer = new Timer();
						timerTask = new MyTimetask();
						timer.schedule(timerTask, 5000);
					}
					break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.color.color_white);
						if (timer != null) {
							timer.cancel();
						}
						if (timerTask != null) {
							timerTask.cancel();
						}
						if (System.currentTimeMillis() - touchDownTime >= 5000) {
							return true;
						}
						break;
				}

				// For a short tap the activity's own onTouchEvent result is returned; when that is
				// false the view goes on to its normal click handling.
				return onTouchEvent(event);
			}
		});
		// History restore and the float-window entry are shown only when extra settings are
		// enabled; the business-card divider is hidden in that case.
		if(VWeChatApplication.getInstance().isExtraSettingsEnabled(this)){
			findViewById(R.id.rl_get_his_message).setVisibility(View.VISIBLE);
			findViewById(R.id.line_by_history).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_floatwindow).setVisibility(View.VISIBLE);
			findViewById(R.id.line_mingpian).setVisibility(View.GONE);
		}
		findViewById(R.id.more_msg_remind_rl).setOnClickListener(this);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		
		findViewById(R.id.title).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Obtained the same way as cache in onCreate; this field is assigned in initData but not read
	 * in this class.
	 */
	private ACache localCache;// 本地缓存
	/**
	 * Timer and task for the five-second hold on the gestures row; both are replaced on each press
	 * and cancelled on release.
	 */
	Timer timer;
	TimerTask timerTask;

	private void initData() {
		localCache = ACache.get(MoreActivity.this);
		this.userId = LoginUtil.getMemberId(MoreActivity.this.ctx);

		this.weixinService = new WeixinService();

		this.messageManager = MessageManager.getInstance(MoreActivity.this);

		// Avatar directory lives under the app's base path; mkdirs creates any missing parents.
		avatarDir = new File(Constant.getBasePath() + ".Avatar" + "/");
		if (!avatarDir.exists()) {
			avatarDir.mkdirs();
		}
		avatarPath = avatarDir.getAbsolutePath() + File.separator + this.userId + ".jpg";

		// Default dialog shown by clearCache and savePersonPhoto; other jobs replace it with their
		// own message before showing.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		int id = view.getId();
		if (id == R.id.more_person_photo_setting_iv) {
			this.showAvatarDialog();
		} else if (id == R.id.more_change_password_rl) {
			intent.setClass(MoreActivity.this, RevisePasswordActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_gestures) {
			intent.setClass(MoreActivity.this, GesturesSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_floatwindow) {
			intent.setClass(MoreActivity.this, FloatWindowActivity.class);
			startActivity(intent);
		} else if (id == R.id.ll_cancel) {
			finish();
		} else if (id == R.id.more_empty_cache) {
			final AlertDialog.Builder cancelAlert = new MyAlertDialog.Builder(MoreActivity.this);
			cancelAlert.setTitle("温馨提示");
			cancelAlert.setMessage("您确认清空消息及本地文件么？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					clearCache();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog cancelDialog = cancelAlert.create();
			// A dialog shown on a finishing activity would throw a bad-token error, so it is
			// skipped and any show failure is only logged.
			if (!this.isFinishing()) {
				try {
					cancelDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.about_v_rl) {
			// Starts the version check with its own loading dialog and opens the about screen
			// immediately, without waiting for the check.
			checkNewVersion();
			intent.setClass(MoreActivity.this, AboutVActivity.class);
			startActivity(intent);
		} else if (id == R.id.about_rl) {
			intent = new Intent(MoreActivity.this, ServiceBrowserActivity.class);
			intent.putExtra("app_name", "新手上路");
			intent.putExtra("url", URLConnect.buildUniqueUrl("/h5/aboutv/aboutv.html"));
			intent.putExtra("hideRight", true);
			startActivity(intent);
		} else if (id == R.id.logout) { // 退出登录
			showLogoutPopup();
		} else if (id == R.id.rl_update_log) {
			// The common-problems page gets the login id and phone number appended as m_id and
			// m_telNum parameters.
			String url = URLConnect.buildUniqueUrl("/h5/html/comProblem/index.html") + "&m_id=" + LoginUtil.getLoginId() + "&m_telNum=" + LoginUtil.getTelNum();
			Intent intent3 = new Intent(MoreActivity.this, ServiceBrowserActivity.class);
			intent3.putExtra("app_name", "");
			intent3.putExtra("url", url);
			intent3.putExtra("isUpload", true);
			intent3.putExtra("hideRight", true);
			// Putting "app_name" a second time replaces the earlier empty value, so the page title
			// is "常见问题".
			intent3.putExtra("app_name", "常见问题");
			startActivity(intent3);
		} else if (id == R.id.more_tanping_set) {
			intent.setClass(MoreActivity.this, TanpingSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.more_msg_remind_rl) {
			intent.setClass(MoreActivity.this, RemindSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.more_change_password_rll) {
			intent.setClass(MoreActivity.this, RevisePasswordActivity.class);
			startActivity(intent);
		} else if (id == R.id.more_gestures_rl) {
			intent.setClass(MoreActivity.this, GesturesSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.all_sqlite_download_rl) {
			downloadContacts();
		} else if (id == R.id.rl_get_his_message) {
			final AlertDialog.Builder alert = new MyAlertDialog.Builder(MoreActivity.this);
			alert.setTitle("温馨提示");
			alert.setMessage("将为您恢复最近10天的历史消息，是否继续？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					restoreHistoryMessages();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = alert.create();
			if (!this.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Shows a loading dialog, waits one second on a worker thread, then calls
	 * startCheckVersion(true); the dialog is dismissed in onPostExecute on the UI thread whatever
	 * the check reports.
	 */
	private void checkNewVersion() {
		loadingDialog = new LoadingDialog(MoreActivity.this, R.style.dialogNeed, "正在检测新版本");
		loadingDialog.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				versionCheck.startCheckVersion(true);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
			}
		}.execute();
	}

	/**
	 * Progress dialog for history restore; created on the UI thread and updated only through
	 * messageHandler code 99.
	 */
	MyDownloadDialog downloadDialog;

	/**
	 * 恢复历史消息
	 */
	void restoreHistoryMessages() {
		loadingDialog = new LoadingDialog(MoreActivity.this, R.style.dialogNeed, "正在获取历史消息...");
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				final CustomPacket customPacket = ChatUtil.getInstance(ctx).getRecentMessageHistory();
				// 隐藏获取数据的对话框
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
				if (customPacket == null || customPacket.getOfflineList() == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast("暂无历史消息");
						}
					});
				} else {
					// 初始化一个下载进度的对话框
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dialog is posted to the UI thread before any progress message is
							// sent, and both go through the main thread's queue, so the dialog
							// exists when the first progress update is handled.
							downloadDialog = new MyDownloadDialog(ctx, "", "正在处理历史消息...");
							downloadDialog.show();
						}
					});
					ChatManager chatManager = new ChatManager(ctx);
					chatManager.syncGroupList(customPacket.getGroupList(), messageHandler);
					VWTProtocol.ImMessageList imMessageList = customPacket.getOfflineList();
					// 设置一个单条消息增长的长度，默认把消息分为90份，每份的进度是经过计算得来的，如果消息数超过一定数值，单条消息的增长就要以百分之一来算
					int unit = 0;
					// For an empty list unit stays 0 and the loop body never runs, so no division
					// by zero occurs.
					if ((unit = imMessageList.getImMessagesCount()) == 0) {
						unit = 0;
					} else if (imMessageList.getImMessagesCount() > 90) {
						unit = imMessageList.getImMessagesCount() / 18;
					} else {
						unit = 90 / imMessageList.getImMessagesCount();
					}
					for (int i = 0; i < imMessageList.getImMessagesCount(); i++) {
						if (imMessageList.getImMessagesCount() > 90) {
							if (i % unit == 0) {
								Message msg = new Message();
								msg.what = 99;
								if (i == imMessageList.getImMessagesCount() - 1) {
									// The last message always sends 100, and the handler clamps
									// the sum to 100, so the bar ends full whatever the rounding.
									msg.arg1 = 100;
								} else {
									msg.arg1 = 5;
								}

								messageHandler.sendMessage(msg);
							} else if (i == imMessageList.getImMessagesCount() - 1) {
								Message msg = new Message();
								msg.what = 99;
								msg.arg1 = 100;
								messageHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 99;
							if (i == imMessageList.getImMessagesCount() - 1) {
								msg.arg1 = 100;
							} else {
								msg.arg1 = unit;
							}
							messageHandler.sendMessage(msg);
						}

						// Each message is saved after its progress update is queued, so the bar
						// runs slightly ahead of the saving.
						chatManager.saveSentMessage(imMessageList.getImMessages(i));
					}
					// Code 16 goes to the shared notify handler after all messages are saved, so
					// its receivers see the full restored set.
					NotifyMessageHandler.getInstance().sendEmptyMessage(16);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (downloadDialog != null && downloadDialog.isShowing()) {
								downloadDialog.dismiss();
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									showToast("历史消息处理完成");

									Intent conversationRefreshIntent = new Intent("com.calnolor.jttxl.V2");
									conversationRefreshIntent.putExtra("type", 3);
									ctx.sendBroadcast(conversationRefreshIntent);
								}
							});
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Confirms, then on yes either clears the "addressHasNew1" flag and asks the presenter to
	 * re-download the directory, or, with no network, sets the flag and shows a toast.
	 */
	private void downloadContacts() {
		final AlertDialog.Builder cancelAlert = new MyAlertDialog.Builder(MoreActivity.this);
		cancelAlert.setTitle("温馨提示");
		cancelAlert.setMessage("确定重新从服务器下载单位通讯录？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				if (LoginUtil.isNetworkConnected()) {
					SPUtils.put(ctx, "addressHasNew1", false);
					updateSettingPresenter.exit();
				} else {
					SPUtils.put(ctx, "addressHasNew1", true);
					showToast("当前网络不可用，请检查网络");
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog cancelDialog = cancelAlert.create();
		cancelDialog.show();
	}

	/**
	 * Shows the prebuilt logout popup at the bottom of the root view and stretched across its
	 * width; any error while showing is ignored.
	 */
	private void showLogoutPopup() {
		try {
			popupWindow.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示选择头像弹出框
	 */
	private void showAvatarDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		AlertDialog alert = dialogBuilder.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(R.array.headImageList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhotoFromGallery();

							break;
						default:
							break;
						}
					}

				}).create();
		alert.show();
	}

	/**
	 * The camera writes its full-size image straight to avatarPath (request code 1), which
	 * cropPhotoFromCamera then crops.
	 */
	private void takePhoto() {
		String state = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (state == null) {
			Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(this.avatarPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Wraps the gallery pick in a chooser and uses request code 4, whose result is turned into a
	 * file path in onActivityResult.
	 */
	private void pickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(Intent.createChooser(intent, "选择图片"), 4);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent amimoIntent) {
		switch (requestCode) {
		case 4:
			finishActivity(4);
			if (resultCode == -1 && null != amimoIntent) {
				this.getContentResolver();

				Uri uri = amimoIntent.getData();

				try {
					// The file path is read from the Uri first; when that gives an empty string
					// the content resolver lookup is tried instead.
					String path = UriUtils.getFilePathFromUri(uri);
					if (StringUtils.isEmpty(path)) {
						path = UriUtils.getPathFromContentUri(this, uri);
					}
					doImagePath(path);

				} catch (Exception e) {
				}
			}
			break;
		case 0:
			if (resultCode == 2)
				this.finish();
			break;
		case 1:
			// 拍照后的结果
			if (resultCode == Activity.RESULT_OK) {
				this.cropPhotoFromCamera();
			}
			break;

		// A crop result carries the cropped bitmap in its "data" extra, because buildCropIntent
		// asks for return-data.
		case 3:
			if (amimoIntent != null)
				savePersonPhoto(amimoIntent);
		case 2:
			finishActivity(2);
			if (resultCode == -1 && null != amimoIntent) {
				this.getContentResolver();

				Uri uri = amimoIntent.getData();

				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口
					Cursor cursor = this.managedQuery(uri, proj, null, null, null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String path = cursor.getString(column_index);
					doImagePath(path);

				} catch (Exception e) {
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, amimoIntent);
	}

	/**
	 * Only image files go on to the crop step (request code 3); anything else posts code 7, which
	 * shows "请选择图片文件".
	 */
	private void doImagePath(String path) {
		boolean imaage = FileUtils.isImage(path);
		if (imaage) {
			File file = new File(path);
			// Asks the media scanner to rescan before the cropper opens the file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			startActivityForResult(buildCropIntent(Uri.fromFile(file)), 3);
		} else {
			messageHandler.sendEmptyMessage(7);
		}

	}

	/**
	 * Writes the cropped bitmap to avatarPath as PNG, where the quality value 80 has no effect
	 * since PNG is lossless, then shows the loading dialog and uploads the file. A missing bitmap
	 * or a write error ends the flow without a message.
	 */
	private void savePersonPhoto(Intent intent) {
		avatarBitmap = intent.getParcelableExtra("data");
		File file = new File(this.avatarPath);
		if (this.avatarBitmap != null) {
			try {
				BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
				this.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
				outStream.flush();
				outStream.close();
				// 显示通讯录头像加载动画

				loadingDialog.show();
				new SavePersonPhotoTask().execute();

			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Crops the photo the camera saved at avatarPath, with the same crop settings as a gallery
	 * pick.
	 */
	private void cropPhotoFromCamera() {
		try {

			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			startActivityForResult(buildCropIntent(Uri.fromFile(new File(this.avatarPath))), 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a square crop (aspect 1:1) scaled to 77 by 77 pixels, with the result returned as a
	 * bitmap in the "data" extra instead of a file.
	 */
	public static Intent buildCropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/**");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 77);
		intent.putExtra("outputY", 77);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Posts the avatar file and userId under request code "1601" with field name "avatar" on a
	 * worker thread, then reports the outcome on the UI thread.
	 */
	class SavePersonPhotoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			final HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", userId);
			File file = new File(avatarPath);
			return HttpUtil.getInstance().postWithParams(param, "1601", "avatar", file.getAbsolutePath());
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			try {
				// The dialog is dismissed before any result check so it never outlives the
				// request; dismissing on a finishing activity is skipped.
				if (loadingDialog.isShowing() && !isFinishing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When detect reports no connection the task stops with no message of its own.
			boolean isOnline = detect(MoreActivity.this);
			if (!isOnline) {

				return;
			}

			if (json == null) {
				Toast.makeText(MoreActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
			} else if (json.equals("offline")) {
				showOffLineTis(MoreActivity.this);
			} else {
				try {
					JSONObject jObject = new JSONObject(json);
					// Only a "result" of "200" counts as success; any other value and a JSON error
					// both end without updating the avatar.
					if ("200".equals(jObject.getString("result"))) {
						String avatar = jObject.getString("avatar");
						// Copies the uploaded file under the server's file name and records the
						// new URL through WeixinService before the refresh broadcasts go out.
						copyAvatarFile(avatar);

						avatarBitmap = toCircleBitmap(avatarBitmap);

						Intent weixinAddressAVatarBroadcast = new Intent("com.bramero.WeixinAddressActivity");
						sendBroadcast(weixinAddressAVatarBroadcast);
						Intent conversationletIntent2 = new Intent("com.calnolor.jttxl.V2");
						conversationletIntent2.putExtra("type", 3);
						MoreActivity.this.sendBroadcast(conversationletIntent2);
						Toast.makeText(MoreActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoreActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Crops the centre square of the bitmap and masks it to a circle. For 100 by 80: rc = 40, bs =
	 * 80, left = 10, right = 90, so source (10,0,90,80) is drawn into destination (0,0,80,80). A
	 * round rect with radius 40 on an 80 square is a circle, and SRC_IN keeps the bitmap only
	 * where that circle was painted.
	 */
	public Bitmap toCircleBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float left = 0;
		float top = 0;
		float right = 0;
		float rc = 0;
		int bs = 0;
		if (w <= h) {
			// Integer division: a width of 101 gives a radius of 50.
			rc = w / 2;
			bs = w;
			left = 0;
			top = 0;
			right = w;
			h = w;
		} else {
			rc = h / 2;
			bs = h;
			left = (w - h) / 2;
			top = 0;
			// 右边界按原宽度对称截取
			right = w - left;
			w = h;
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only the alpha of this colour matters; SRC_IN keeps the source bitmap's pixels where the
		// circle is opaque.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) (top + bs));
		final Rect dst = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the new bitmap to fully transparent so pixels outside the circle stay transparent
		// after masking.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, rc, rc, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;

	}

	/**
	 * Takes the last path segment of the URL as the local name, e.g. ".../img/abc.jpg" gives
	 * "/abc.jpg" and then "abc.jpg", and copies the avatarPath file there in 1 KB chunks. File
	 * errors are only logged, and the avatar URL is passed to WeixinService whether or not the
	 * copy worked.
	 */
	public void copyAvatarFile(String avatarUrl) {
		if (avatarUrl == null) return;
		String name = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
		name = name.replaceAll("/", "");

		File forCopy = new File(avatarPath);
		try {
			File save = new File(avatarDir.getAbsolutePath() + File.separator + name);
			FileInputStream fis = new FileInputStream(forCopy);// 读入原文件
			byte[] buffer = new byte[1024];
			int length;
			FileOutputStream fos = new FileOutputStream(save);
			while ((length = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fis.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.weixinService.updateAvatar(LoginUtil.getMemberId(ctx), avatarUrl, this);

	}

	/**
	 * 带Loading的日志上传
	 */
	private void zipCrashLogs() {
		long time = Calendar.getInstance().getTimeInMillis();
		final String zipFile = time + ".zip";
		final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		if(!this.isFinishing()){
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在压缩日志文件...");
			try {
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				long fileSize = -1;


				try {
					ArrayList<File> files = new ArrayList<File>();
					files.add(new File(dirPath + "v-crash-log"));
					ZipUtils.zipFiles(files, new File(dirPath + zipFile));
				} catch (Exception e) {
					e.printStackTrace();
					return "false";
				}
				// Size is read after zipping; the timestamped name keeps each attempt in its own
				// file.
				fileSize = new File(dirPath + zipFile).length();
				return formatFileSize(fileSize);
			}

			@Override
			protected void onPostExecute(String size) {

				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("false".equals(size)) {
					UIHelper.showToast(ctx, "生成压缩文件失败");
				} else {
					showFeedbackDialog(size, dirPath + zipFile);
				}

			}
		}.execute();

	}

	/**
	 * Returns "0" for a size of zero or less, otherwise kilobytes or megabytes with up to two
	 * decimals: 1536 bytes gives "1.5K", 3145728 bytes gives "3M". Sizes of 1024 KB and more
	 * switch to M.
	 */
	public static String formatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("##.##");
		String fileSizeString = "";
		if (fileS <= 0L) {
			return "0";
		}
		float resultSize = fileS / 1024.0f;
		if (resultSize >= 1024) {
			resultSize = resultSize / 1024;
			fileSizeString = df.format(resultSize) + "M";
		} else {
			fileSizeString = df.format(resultSize) + "K";
		}
		return fileSizeString;
	}

	/**
	 * 日志上传
	 */

	private void uploadLogFile(final String path) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在上传...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String md5Str = "";
				try {
					// If the MD5 cannot be computed the upload goes ahead with an empty md5Str.
					md5Str = FileUtils.encodeFileMD5(path);
				} catch (IOException e) {

				}
				HashMap otherParams = new HashMap();
				otherParams.put("corpId", cache.getAsObject("ENTERPRISE_INFO"));
				otherParams.put("md5Str", md5Str);
				otherParams.put("telNum", LoginUtil.getTelNum());
				return HttpUtil.getInstance().postWithParams(otherParams, "6014", "clientLogs", path);
			}

			@Override
			protected void onPostExecute(String json) {

				loadingDialog.dismiss();
				final File file = new File(path);
				// The zip is deleted as soon as the response arrives, before the offline, empty or
				// parse checks, so a failed upload needs a fresh zip.
				file.delete();
				try {
					boolean isOnline = detect(MoreActivity.this);
					if (!isOnline) {
						return;
					}
					if (json == null || "".equals(json)) {
						UIHelper.showToast(ctx, "连接异常，请检查网络！");
						return;
					}
					JSONObject jObject = new JSONObject(json);
					String resultCode = jObject.getString("result");
					if (resultCode.equals("200")) {
						String loacalLogFilePath = jObject.getString("uploadStatus");
						if ("true".equals(loacalLogFilePath)) {
							UIHelper.showToast(ctx, "日志上传成功");
							// Crash logs are removed through LogFileUtil only when the server
							// reports uploadStatus "true".
							LogFileUtil.getInstance().deleteCrashLogs();
						} else {
							UIHelper.showToast(ctx, "上传失败，请重新上传");
						}
					} else {
						UIHelper.showToast(ctx, "上传失败，请重新上传");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showToast(ctx, "上传失败，请重新上传");
				} finally {
					// Runs on every path, including the early returns inside the try, so the
					// current log file is removed after any upload attempt.
					deleteCrashLogFile();
				}

			}
		}.execute();

	}

	/**
	 * Deletes only the log file named by URLConnect.getLogFileName inside v-crash-log, not the
	 * whole directory.
	 */
	void deleteCrashLogFile() {
		final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "v-crash-log/";
		File logFile = new File(dirPath, URLConnect.getLogFileName(ctx));
		logFile.delete();
	}

	/**
	 * Yes uploads the zip; no deletes both the zip and the current log file. The dialog is shown
	 * only while the activity is not finishing.
	 */
	void showFeedbackDialog(String size, final String logFilePath) {
		final AlertDialog.Builder cancelAlert = new MyAlertDialog.Builder(ctx);
		cancelAlert.setTitle("温馨提示");
		cancelAlert.setMessage("您的问题我们将反馈至后台人员（大小为：" + size + "），请您确认是否反馈？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				dialog.dismiss();
				uploadLogFile(logFilePath);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				dialog.dismiss();
				File file = new File(logFilePath);
				file.delete();
				deleteCrashLogFile();
			}
		});

		AlertDialog cancelDialog = cancelAlert.create();

		if (this != null) {
			if (!isFinishing()) {
				cancelDialog.show();
			}
		}

	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper and lets
	 * worker threads reach the UI. Codes: 0 and 1 file toasts, 2, 3 and 6 dismiss the loading
	 * dialog and toast, 7 wrong file type, 99 adds arg1 to the history progress bar.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "文件或文件夹不存在", Toast.LENGTH_SHORT).show();
				break;
			case 1: {
				Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
			}
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MoreActivity.this, "通讯录已是最新版本");

				break;

			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MoreActivity.this, "网络异常");
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();

				}
				UIHelper.showToast(MoreActivity.this, "解析异常");
				break;
			case 7:

				UIHelper.showToast(MoreActivity.this, "请选择图片文件");

				break;
			case 99:
				if (downloadDialog != null && downloadDialog.isShowing()) {
					// Progress is accumulated from the dialog's current value and capped at 100;
					// updates arriving when the dialog is missing or hidden are dropped.
					int progress = downloadDialog.getProgress() + msg.arg1;
					if (progress >= 100) {
						downloadDialog.updateProgress(100);
					} else {
						downloadDialog.updateProgress(progress);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 清缓存
	 */
	void clearCache() {
		// 显示通讯录头像加载动画
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				EmailNotifyUtilModel.getInstance().clearAll();
				IMService.clearAllUnread(MoreActivity.this);
				messageManager.deleteByLogin(LoginUtil.getMemberId(ctx),ctx);
				deleteRecursively(new File(Constant.getBasePath() + ".Camera" + "/"));
				deleteRecursively(new File(Constant.getBasePath() + ".Video" + "/"));
				deleteRecursively(new File(Constant.getBasePath() + ".voice" + "/"));

				// Glide requires clearDiskCache to run off the main thread, which this worker
				// thread satisfies.
				Glide.get(getApplicationContext()).clearDiskCache();
				deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/imageloader/Cache"));
				GGUtil.DeleteFile();
				new SortSharedPre(ctx).clearAll();
				sendRefreshBroadcasts();
				//重新获取当前角色信息
				String memberId = LoginUtil.getMemberId(ctx);
				ChatUtil.getInstance(ctx).requestRoleDetails(memberId);
				loadingDialog.dismiss();
				loadingDialog.cancel();
				// The success toast goes through messageHandler because Toast has to be shown from
				// the main looper, not this worker thread.
				messageHandler.sendEmptyMessage(1);
			}

		}).start();

	}

	/**
	 * 发送广播
	 */
	void sendRefreshBroadcasts() {
		Intent conversationRefreshIntent = new Intent("com.calnolor.jttxl"
				+ ".V2");
		conversationRefreshIntent.putExtra("type", 3);
		sendBroadcast(conversationRefreshIntent);
		conversationRefreshIntent = new Intent("com.calnolor.jttxl"
				+ ".V2");
		conversationRefreshIntent.putExtra("type", 1);
		sendBroadcast(conversationRefreshIntent);
		conversationRefreshIntent = new Intent("com.calnolor.jttxl"
				+ ".V3");
		conversationRefreshIntent.putExtra("type", 5);
		sendBroadcast(conversationRefreshIntent);
		conversationRefreshIntent = new Intent("com.calnolor.jttxl"
				+ ".V1");
		conversationRefreshIntent.putExtra("type", 1);
		sendBroadcast(conversationRefreshIntent);
	}

	/**
	 * Depth-first delete: children go first because File.delete fails on a non-empty directory. A
	 * null listFiles result is treated like an empty directory, and a missing path is ignored.
	 */
	public void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (File f : files) {
						deleteRecursively(f);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * Fires five seconds after the gestures row is pressed; it runs on the Timer thread, so the
	 * view reset and zipCrashLogs are posted to the UI thread.
	 */
	class MyTimetask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.rl_update_log).setBackgroundResource(R.color.color_white);
					zipCrashLogs();

				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Assigned first in onCreate and used by the contacts re-download confirm to call exit.
	 */
	private IUpdateSettingPresenter updateSettingPresenter;
}
