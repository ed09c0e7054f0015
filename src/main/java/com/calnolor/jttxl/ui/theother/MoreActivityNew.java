/*
 * A settings screen that wires each row to a click handler. Most rows open another activity or a
 * browser page. Others show a logout popup, clear local messages and files on a background thread,
 * re-download the address book through a presenter, or run a contacts import or delete after a
 * permission check. Holding the "about" row for five seconds exports database data through GetData
 * and uploads the produced file. The flows share the loadingDialog field, which several of them
 * replace. pendingAction carries the chosen contacts action from the click to the permission
 * callback.
 */
package com.calnolor.jttxl.ui.theother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.library.GetData;
import com.rennodor.library.listener.Result;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.addressbook.InfoCheckUtil;
import com.calnolor.jttxl.addressbook.presenter.IUpdateSettingPresenter;
import com.calnolor.jttxl.addressbook.presenter.UpdateSettingPresenter;
import com.calnolor.jttxl.addressbook.view.IUpdateSettingView;
import com.calnolor.jttxl.importaddree.ImportAddress;
import com.calnolor.jttxl.importaddree.ImportAddressTask;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.shortcututil.ShortCutUtil;
import com.calnolor.jttxl.sqlcipher.SqlcipherUtil;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.announcement.util.GGUtil;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.util.SortSharedPre;
import com.calnolor.jttxl.ui.setting.ShareInfoActivity;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.PhoneRightsUtils;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.ToastUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.newVersion.VersionCheck;
import com.calnolor.jttxl.util.sdk.SyncContactActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主界面
 */

public class MoreActivityNew extends BaseActivity implements View.OnClickListener, IUpdateSettingView {

	/**
	 * Created in initDialogs, then replaced by the logout and upload flows with a different
	 * message; the handler cases and clearCache act on whichever instance is current at that
	 * moment.
	 */
	private LoadingDialog loadingDialog;

	private MessageManager messageManager;

	private IUpdateSettingPresenter updateSettingPresenter;

	private ACache aCache;

	/**
	 * Built once in initPopupMenu and shown on demand by showLogoutPopup; it holds the cancel and
	 * confirm logout buttons.
	 */
	private PopupWindow popupWindow;
	private LayoutInflater layoutInflater;
	private View menuView;
	VersionCheck versionCheck;
	private LinearLayout adminLayout; //权限分配
	private View topPaddingView; //透明占位
	/**
	 * Holds "import" or "delete" between the contacts-row click and onRequestPermissionsResult,
	 * which treats any value other than "import", including empty, as delete and resets it to ""
	 * afterwards.
	 */
	private String pendingAction;

	/**
	 * Created during activity construction with the no-argument Handler, so it runs on the main
	 * looper; background work such as clearCache posts here to show toasts on the UI thread. Cases
	 * 2, 3 and 6 dismiss the current loading dialog before the toast.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 0:
					Toast.makeText(getApplicationContext(), "文件或文件夹不存在",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "删除成功！",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivityNew.this, "通讯录已是最新版本");
					break;
				case 3:// 网络异常
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivityNew.this, "网络异常");
					break;
				case 6:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					UIHelper.showToast(MoreActivityNew.this, "解析异常");
					break;

				case 7:
					UIHelper.showToast(MoreActivityNew.this, "请选择图片文件");
					break;

				default:
					break;
			}

		}

	};
	/**
	 * Long-press state for the "about" row: the pending timer, its task, and the time of the last
	 * ACTION_DOWN in milliseconds.
	 */
	Timer timer;
	TimerTask timerTask;
	long touchDownTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_new);
		// The presenter and cache must exist before the init methods run; the admin check below
		// needs adminLayout, which initViews assigns.
		updateSettingPresenter = new UpdateSettingPresenter(MoreActivityNew.this, this);
		aCache = ACache.get(MoreActivityNew.this);
		initPopupMenu();
		initDialogs();
		initViews();
		// Only the exact string "true" shows the admin row and its padding view; a missing value
		// or any other string hides both.
		String isAdmin = aCache.getAsString("is_admin");
		if (isAdmin != null && isAdmin.equals("true")) {
			adminLayout.setVisibility(View.VISIBLE);
			topPaddingView.setVisibility(View.VISIBLE);
		} else {
			adminLayout.setVisibility(View.GONE);
			topPaddingView.setVisibility(View.GONE);
		}
	}

	private void initDialogs() {

		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");

		messageManager = MessageManager.getInstance(this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the version tag and the row visibility below are re-evaluated
		// each time the screen returns to the front.
		WorkUtil.updateVersionTag(ctx, findViewById(R.id.show_icon_9));
		// For any company name other than this literal, the import and delete rows and their
		// divider lines are hidden.
		if(!LoginUtil.findCurrentEnterpriseInfo().getCompanyName().equals("安徽移动")){

			findViewById(R.id.import_address).setVisibility(View.GONE);
			findViewById(R.id.delete_import_address).setVisibility(View.GONE);
			findViewById(R.id.import_address_line).setVisibility(View.GONE);
			findViewById(R.id.delete_address_line).setVisibility(View.GONE);
		}
	}

	private void initViews() {
		adminLayout = (LinearLayout) findViewById(R.id.ll_admin);
		adminLayout.setOnClickListener(this);
		topPaddingView = findViewById(R.id.v_top_padding);
		//自定义组织
		findViewById(R.id.me_customerManager_relayout).setOnClickListener(this);
		findViewById(R.id.new_message).setOnClickListener(this);
		findViewById(R.id.invite).setOnClickListener(this);
		findViewById(R.id.empty_cache).setOnClickListener(this);
		findViewById(R.id.update_address).setOnClickListener(this);
		findViewById(R.id.phone_card).setOnClickListener(this);
		findViewById(R.id.gesture).setOnClickListener(this);
		findViewById(R.id.feed_back).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.identify_hide).setOnClickListener(this);
		findViewById(R.id.sync_contact).setOnClickListener(this);
		findViewById(R.id.country_number_container).setOnClickListener(this);
		findViewById(R.id.import_address).setOnClickListener(this);
		findViewById(R.id.delete_import_address).setOnClickListener(this);

		// 长按“关于”5秒后导出数据并上传日志
		findViewById(R.id.about).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down starts a fresh 5000 ms timer after cancelling any earlier one; up or cancel
				// stops it, so releasing before 5 s keeps MyTimetask from running.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.color.setting_line);
						touchDownTime = System.currentTimeMillis();
						if (timer != null) {
							timer.cancel();
						}
						if (timerTask != null) {
							timerTask.cancel();
						}
						timer = new Timer();
						timerTask = new MyTimetask();
						timer.schedule(timerTask, 5 * 1000);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.color.color_white);
						if (timer != null) {
							timer.cancel();
						}
						if (timerTask != null) {
							timerTask.cancel();
						}
						// Example: down at t and up at t+6000 gives 6000 >= 5000, so the up event
						// is consumed and the row's normal click (opening AboutVActivity) is not
						// delivered; up at t+3000 falls through to the activity's onTouchEvent
						// result.
						if (System.currentTimeMillis() - touchDownTime >= 5 * 1000) {
							long downTime = touchDownTime;
							return true;
						}
						break;
				}
				// The unqualified call resolves to the enclosing activity's onTouchEvent; when it
				// returns false, the row handles the event itself and its click listener still
				// fires.
				return onTouchEvent(event);
			}

		});

		findViewById(R.id.logout).setOnClickListener(this);

		findViewById(R.id.ll_cancel).setOnClickListener(this);

		ShortCutUtil.getInstance();
		// The shortcut row is shown and clickable only when haveSortCut reports true; otherwise it
		// stays gone and has no listener.
		if (ShortCutUtil.haveSortCut()) {
			findViewById(R.id.setshortcut).setVisibility(View.VISIBLE);
			findViewById(R.id.setshortcut).setOnClickListener(this);
		} else {
			findViewById(R.id.setshortcut).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view id; ids without a case fall to default and do nothing.
		switch (view.getId()) {

			case R.id.ll_cancel:
				finish();
				break;
			case R.id.me_customerManager_relayout:
				startActivity(new Intent(this, MyDefineActivity.class));
				break;
			case R.id.logout:
				showLogoutPopup();
				break;
			case R.id.ll_admin:
				Intent intent = new Intent();
				intent.setClass(this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", "管理员权限分配");
				// Opens the in-app browser at a page path built by URLConnect.buildUniqueUrl, with
				// the title in app_name and hideRight set.
				intent.putExtra("url", URLConnect.buildUniqueUrl("/approveh5/html/crossapproval/powerset.html"));
				intent.putExtra("hideRight", true);
				startActivity(intent);
				break;
			case R.id.new_message:
				startActivity(new Intent(this, RemindSetActivity.class));
				break;
			case R.id.identify_hide:
				startActivity(new Intent(this, IdentifyHideActivity.class));
				break;
			case R.id.setshortcut:
				// Confirming calls reloadAction on the shortcut helper; cancelling only closes the
				// dialog.
				new MyAlertDialog.Builder(this)
						.setContentText("返回桌面时快捷方式将被创建!如果您的手机桌面由第三方提供,可能会创建失败。")
						.setConfirmButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								ShortCutUtil.getInstance().reloadAction();
							}

						})
						.setCancelButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						}).create().show();
				break;
			case R.id.invite:
				startActivity(new Intent(this, ShareInfoActivity.class));
				break;
			case R.id.import_address:
				// pendingAction is set before the request, so
				// onRequestPermissionsResult can later tell which action was asked for.
				pendingAction = "import";
				// The import can start from two places: onGranted here, or
				// onRequestPermissionsResult after a system prompt, which uses pendingAction to
				// choose this branch.
				PhoneRightsUtils.requestContactsPermission(this, new PhoneRightsUtils.PermissionInterface() {
					@Override
					public void onGranted() {
						pendingAction = "import";
						startActivity(new Intent(MoreActivityNew.this, ImportAddress.class));
					}
				});
				break;
			case R.id.delete_import_address:
				pendingAction = "delete";
				PhoneRightsUtils.requestContactsPermission(this, new PhoneRightsUtils.PermissionInterface() {
					@Override
					public void onGranted() {
						pendingAction = "delete";
						// Runs the same task with the same type argument that
						// onRequestPermissionsResult uses for the delete branch.
						new ImportAddressTask(MoreActivityNew.this, 4).execute(); // 传入 type
					}
				});
				break;
			case R.id.empty_cache:// 清空缓存
				// The confirmation is not cancelable, so only the two buttons close it; show is
				// skipped while finishing and any exception from it is caught.
				AlertDialog.Builder myAlertDialog = new MyAlertDialog.Builder(this);
				myAlertDialog.setTitle("温馨提示");
				myAlertDialog.setMessage("您确认清空消息及本地文件么？").setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								clearCache();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
				AlertDialog myalertDialog = myAlertDialog.create();
				if (!this.isFinishing()) {
					try {
						myalertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.update_address: // 通讯录更新
				// Asks for confirmation first; the actual reload goes through the presenter.
				reloadContacts();
				break;
			case R.id.phone_card:
				startActivity(new Intent(this, TanpingSetActivity.class));
				break;

			case R.id.sync_contact: // 同步通讯录
				Intent syncAddressIntent = new Intent();
				syncAddressIntent.setClass(this, SyncContactActivity.class);
				this.startActivity(syncAddressIntent);
				break;
			case R.id.country_number_container: // 自动添加地区号
				startActivity(new Intent(this, AutoAddCountryNumberActivity.class));
				break;
			case R.id.gesture:
				startActivity(new Intent(this, GesturesSetActivity.class));
				break;
			case R.id.feed_back:// 意见反馈
				Intent failbackIntent = new Intent();
				failbackIntent.setClass(this, ServiceBrowserActivity.class);
				failbackIntent.putExtra("app_name", "问题与反馈");
				// Same browser activity as the admin row; isUpload is passed along with hideRight
				// for the feedback page.
				failbackIntent.putExtra("url", URLConnect.buildUniqueUrl("/h5/html/comProblem/index.html"));
				failbackIntent.putExtra("hideRight", true);  //隐藏右按钮
				failbackIntent.putExtra("isUpload", true);  //控制日志上传
				startActivity(failbackIntent);
				break;
			case R.id.about:// 关于
				startActivity(new Intent(this, AboutVActivity.class));
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results carrying PhoneRightsUtils' request code are handled, and only the first
		// grant result is checked.
		if (requestCode == PhoneRightsUtils.PERMISSION_REQUEST_CODE) {
			// Example: pendingAction "delete" with a grant runs ImportAddressTask with type 4 and
			// then clears pendingAction; a denial shows the manual-settings toast and leaves
			// pendingAction unchanged.
			if (grantResults != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限已授予，开始执行相应的操作
				if (StringUtils.isNotBlank(pendingAction) && pendingAction.equals("import")) {
					startActivity(new Intent(MoreActivityNew.this, ImportAddress.class));
				} else {
					new ImportAddressTask(MoreActivityNew.this, 4).execute(); // 传入 type
				}
				pendingAction = "";
			} else {
				// 权限被拒绝，显示提示
				new ToastUtils(MoreActivityNew.this).show("动态获取权限失败，请手动到手机-设置-应用权限里修改");
			}
		}
	}

	/**
	 * Anchors the popup at the bottom of the more_activity view, spanning the width. Any exception
	 * from showing it is swallowed, so the popup may silently not appear.
	 */
	private void showLogoutPopup() {
		try {
			popupWindow.showAtLocation((View) findViewById(R.id.more_activity),
					Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
		} catch (Exception e) {
		}

	}

	/**
	 * The popup is sized with -2, the WRAP_CONTENT value, and given a background drawable. The
	 * confirm button starts the logout sequence described below.
	 */
	private void initPopupMenu() {
		versionCheck = new VersionCheck(MoreActivityNew.this);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		menuView = layoutInflater.inflate(R.layout.workflow_menu, null);
		Button cancelButton = (Button) menuView.findViewById(R.id.quxiao);

		Button loginoutButton = (Button) menuView.findViewById(R.id.queding);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		loginoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Replaces the shared loadingDialog with an "exiting" dialog; a failure to
					// show it is caught, and the logout still proceeds.
					loadingDialog = new LoadingDialog(MoreActivityNew.this, R.style.dialogNeed, "正在退出...");
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Order on the worker thread: notify the chat service via broadcast, log
						// out, clear stored login info, then finish every tracked activity before
						// dismissing the dialog and finishing this one.
						sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
						LoginUtil.logoutWithTip(new String[]{"no"});
						InfoCheckUtil.clearLoginInfo(ctx);
						ActivityManager.finishAll();
						try {
							if (loadingDialog.isShowing())
								loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
						overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}
				}).start();

			}
		});
		popupWindow = new PopupWindow(menuView, -2, -2);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Asks before re-downloading the organisation address book from the server.
	 */
	private void reloadContacts() {

		AlertDialog.Builder myAlertDialog = new MyAlertDialog.Builder(MoreActivityNew.this);

		myAlertDialog.setTitle("温馨提示");
		myAlertDialog.setMessage("确定重新从服务器下载单位通讯录？").setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// With a network, the addressHasNew1 flag is set to false and the
						// presenter takes over; without one, the flag is set to true and only a
						// toast is shown.
						if (LoginUtil.isNetworkConnected()) {
							SPUtils.put(ctx, "addressHasNew1", false);
							updateSettingPresenter.exit();
						} else {
							SPUtils.put(ctx, "addressHasNew1", true);
							showToast("当前网络不可用，请检查网络");
						}
					}
				})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = myAlertDialog.create();
		alertDialog.show();
	}

	/**
	 * Required by IUpdateSettingView; this screen ignores the checked state.
	 */
	@Override
	public void setChecked(boolean isChecked) {

	}


	// 删除文件或文件夹（递归）
	// param file 要删除的文件或文件夹

	public static void deleteRecursively(File file) {
		// A path that does not exist is left alone. A directory is emptied depth-first before it
		// is deleted, because File.delete fails on a non-empty directory.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles returns null on an I/O error; that case and an empty directory both
				// lead to a single delete attempt on the directory itself.
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (File f : files) {
					deleteRecursively(f);
				}
				// Delete results are not checked, so a file that cannot be removed leaves its
				// parent directory in place without any error.
				file.delete();
			}
		}
	}

	/**
	 * Shows the loading dialog on the calling UI thread, then does all clearing on a new thread;
	 * the success toast arrives through messageHandler at the end.
	 */
	void clearCache() {
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				EmailNotifyUtilModel.getInstance().clearAll();
				IMService.clearAllUnread(MoreActivityNew.this);

				// Deletes stored messages for the current member id before the media folders below
				// are removed.
				messageManager.deleteByLogin(LoginUtil.getMemberId(ctx), ctx);

				// The camera, video and voice folders sit under the per-user root path; each is
				// removed whole.
				deleteRecursively(new File(Constant.getUserRootPath() + ".Camera/"));
				deleteRecursively(new File(Constant.getUserRootPath() + ".Video/"));
				deleteRecursively(new File(Constant.getUserRootPath() + ".voice/"));
				// Glide's disk-cache clearing must run off the main thread, which this worker
				// thread satisfies.
				Glide.get(getApplicationContext()).clearDiskCache();
				deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/imageloader/Cache"));

				GGUtil.DeleteFile();
				SortSharedPre sortSharedPre = new SortSharedPre(ctx);
				sortSharedPre.clearAll();

				// Listeners are notified only after all data is cleared; the role details for the
				// current member are then requested again.
				sendRefreshBroadcasts();
				String memberId = LoginUtil.getMemberId(ctx);
				ChatUtil cUtil = ChatUtil.getInstance(ctx);
				cUtil.requestRoleDetails(memberId);
				loadingDialog.dismiss();
				loadingDialog.cancel();
				// Message 1 maps to the "删除成功！" toast in messageHandler.
				messageHandler.sendEmptyMessage(1);

			}
		}).start();
	}

	/**
	 * Sends four broadcasts across three actions, each with an integer type extra that the
	 * receivers use to choose what to refresh.
	 */
	void sendRefreshBroadcasts() {
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 3);
		sendBroadcast(intent);

		Intent intent1 = new Intent("com.calnolor.jttxl.V2");
		intent1.putExtra("type", 1);
		sendBroadcast(intent1);

		Intent intent3 = new Intent("com.calnolor.jttxl.V3");
		intent3.putExtra("type", 5);
		sendBroadcast(intent3);

		Intent intent6 = new Intent("com.calnolor.jttxl.V1");
		intent6.putExtra("type", 1);
		sendBroadcast(intent6);
	}


	/**
	 * Receives the file path produced by GetData.getData, shows an "uploading" dialog, posts the
	 * file in doInBackground and handles the reply in onPostExecute on the UI thread.
	 */
	private void onUploadResult(final String path) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在上传...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return uploadInBackground(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleUploadResponse(result);
			}


			protected String uploadInBackground(Void... params) {

				HashMap map = new HashMap();
				// Stays empty when hashing the file throws IOException; the upload is still sent
				// with that empty value.
				String md5Str = "";
				try {
					md5Str = FileUtils.encodeFileMD5(path);
				} catch (IOException e) {

				}
				map.put("corpId", ACache.getInstance().getAsString("ENTERPRISE_INFO"));
				map.put("md5Str", md5Str);
				map.put("telNum", LoginUtil.getCurrentUserName());
				// Posts the file at path along with the enterprise info, MD5 and phone-number
				// parameters to the given endpoint codes.
				String postResult = HttpUtil.getInstance().postWithParams(map, "6014", "clientLogs", path);
				return postResult;

			}


			// The local file is deleted before the reply is checked, so each attempt starts from a
			// fresh export. The finally block's temp-DB cleanup runs on every path through the
			// try, including the early returns.
			protected void handleUploadResponse(String result) {

				loadingDialog.dismiss();

				File file = new File(path);
				file.delete();

				try {

					if (!detect(MoreActivityNew.this)) {
						return;
					}
					// A null or empty reply is treated as a connection problem and is not parsed
					// as JSON.
					if (null == result || "".equals(result)) {
						UIHelper.showToast(ctx, "连接异常，请检查网络！");
						return;
					}

					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.getString("result");

					// Example: {"result":"200","uploadStatus":"true"} shows success and deletes
					// crash logs. {"result":"200","uploadStatus":"false"} or any other result code
					// shows the retry toast. A missing key throws JSONException and shows the same
					// retry toast.
					if (status.equals("200")) {

						String modelUploadStatus = jsonObject.getString("uploadStatus");
						if ("true".equals(modelUploadStatus)) {
							UIHelper.showToast(ctx, "日志上传成功");
							LogFileUtil.getInstance().deleteCrashLogs();
						} else {
							UIHelper.showToast(ctx, "上传失败，请重新上传");
						}
					} else { //上传失败
						UIHelper.showToast(ctx, "上传失败，请重新上传");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showToast(ctx, "上传失败，请重新上传");
				} finally {
					GetData.deleteTempDBFile();
				}

			}


		}.execute();
	}


	/**
	 * Fires on the Timer's own thread once the five-second hold elapses, then moves to the UI
	 * thread to call GetData.getData. That call receives the database name, its key and the user
	 * name, and its callback passes the resulting file path to onUploadResult.
	 */
	class MyTimetask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GetData.getData(MoreActivityNew.this,
							URLConnect.getDbName(MoreActivityNew.this),
							SqlcipherUtil.getDatabaseKey(MoreActivityNew.this),
							LoginUtil.getUserName(MoreActivityNew.this),
							new Result() {
								@Override
								public void doLoad(String result) {
									onUploadResult(result);
								}
							});
				}
			});

		}
	}

}
