/*
 * Asks the server for the newest release on a background thread, compares it with the installed
 * version name, and then either prompts an update or reports a status code. Each check spawns a
 * CheckVersionTask. Its run sends the request, records the installed version, parses the reply and
 * posts results to handler. The handler shows toasts, a throttled update dialog and, from that
 * dialog, a download dialog. The blocking check does not use the handler for its answer; it polls
 * the shared loginStatus field that the task writes.
 */
package com.calnolor.jttxl.util.newVersion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;

import java.util.HashMap;

public class VersionCheck {

	private Context mContext;
	/**
	 * Codes the task posts to handler. Codes 1 and 2 are sent as literals, and
	 * GET_UNDATAINFO_ERROR has no case in handler, so it falls to default.
	 */
	private final int UPDATA_NONEED = 1;
	private final int UPDATA_CLIENT = 2;
	private final int GET_UNDATAINFO_ERROR = 3;
	private final int DOWN_ERROR = 5;
	private final int REQUEST_BAD = 6;

	/**
	 * Set from each starter's isSilent argument. A non-forced update dialog is posted only when it
	 * is true, and the up-to-date toast also needs showDialog, which only
	 * startCheckVersionNeeddialog sets.
	 */
	private boolean showNewVersion = false;
	private boolean showDialog = false;
	ACache mcache;
	int loginStatus = -1;
	private int UPDATE_NORMAL = 1;
	private int UPDATE_WAITE = 2;

	public VersionCheck(Context context) {
		this.mContext = context;
		mcache = ACache.getInstance(mContext);
	}

	public void startCheckVersion(final boolean isSilent) {
		this.showNewVersion = isSilent;
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
	}

	public void startCheckVersionNeeddialog(final boolean isSilent) {
		this.showNewVersion = isSilent;
		this.showDialog = true;
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
	}

	public void startCheckVersion(final boolean isSilent, String username) {
		this.showNewVersion = isSilent;
		CheckVersionTask cv = new CheckVersionTask(username);
		new Thread(cv).start();
	}

	/**
	 * Blocks the caller, checking every 500 ms, until the task sets loginStatus or 30 000 ms pass;
	 * an interrupt is swallowed and polling continues. It returns 0 when no forced update applies
	 * or the versions match, 1 for a forced newer version, 3 when the update is forced but the
	 * installed version compares higher, and 2 on timeout, empty reply or exception.
	 */
	public int startCheckVersion(String username) {
		loginStatus = -1;
		long begin = System.currentTimeMillis();
		CheckVersionTask cv = new CheckVersionTask(UPDATE_WAITE, username);
		new Thread(cv).start();
		while (true) {
			if (System.currentTimeMillis() - begin > 30000) {
				loginStatus = 2;//超时
				break;
			} else if (loginStatus != -1) {
				break;
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}
		}
		return loginStatus;
	}


	public class CheckVersionTask implements Runnable {
		int type = UPDATE_NORMAL;
		String telNum;

		public CheckVersionTask() {
			this.type = UPDATE_NORMAL;
		}

		public CheckVersionTask(int type, String telNum) {
			this.type = type;
			this.telNum = telNum;
		}

		public CheckVersionTask(String telNum) {
			this.telNum = telNum;
		}

		public void run() {
			try {
				HashMap<String, String> map = new HashMap<>();
				String rawResult = null;
				map.put("type", "android");
				// An explicit number wins, then the logged-in user name, else an empty string, so
				// the key is always sent.
				if (StringUtils.isNotEmpty(telNum)) {
					map.put("telNum", telNum);
				} else if (LoginUtil.isUserLoggedIn(mContext)) {
					map.put("telNum", LoginUtil.getUserName(mContext));
				} else {
					map.put("telNum", "");
				}
				map.put("updateCode", mContext.getString(R.string.app_id));
				map.put("versionName", getVersionName());
				if (VWeChatApplication.getInstance().isPackageSignAlt(mContext))
					rawResult = HttpUtil.getInstance().requestSafely(map, "1104");
				else
					rawResult = HttpUtil.getInstance().requestSafely(map, "1102");
				System.out.println("pro" + rawResult);

				// The module log "14" goes out when no version name is stored, or when the
				// installed one compares newer than the stored one. The installed name is then
				// stored, so the same version does not resend it. Example: stored "1.2" and
				// installed "1.3" give 1.
				String VersionName = new LoginSharedPre(mContext).getVersionName();
				if (VersionName == null || VersionName.equals("")) {
					CommonReq.getInstance(mContext).sendModuleLog("14");
				} else {
					//判断版本号
					Integer isNew = checkVersion(VersionName, getVersionName());
					if (isNew == 0 || isNew == -1) {

					} else {
						CommonReq.getInstance(mContext).sendModuleLog("14");
					}
				}
				new LoginSharedPre(mContext).setVersionName(getVersionName());
				UpdateInfo updataInfo = getNewUpdataInfo(rawResult);
				System.out.println("pro" + updataInfo.toString());
				if (!StringUtils.isEmpty(rawResult) && updataInfo != null) {
					if (type == UPDATE_NORMAL) {
						// A result of 1 means the server version is newer. The version is then
						// cached under update_version, and arg1 is 1 for a forced update. A
						// non-forced prompt also needs no "<ver>_temp" postpone entry in the
						// cache.
						Integer isNew = checkVersion(getVersionName(), updataInfo.getVer());
						if (isNew == 0 || isNew == -1) {
							putNewVersion(false);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							boolean IsForceUpdate = getForceUpdate(updataInfo);
							putNewVersion(true);
							mcache.put("update_version", updataInfo.getVer());
							if (IsForceUpdate || (showNewVersion && !isUpdateLater(updataInfo.getVer()))) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = updataInfo;
								msg.arg1 = (!IsForceUpdate) ? 0 : 1;
								handler.sendMessage(msg);
							}
						}
					} else if (type == UPDATE_WAITE) {
						if (getForceUpdate(updataInfo)) {
							Integer isNew = checkVersion(getVersionName(), updataInfo.getVer());
							if (isNew == 0) { 
								loginStatus = isNew;
							} else if (isNew == 1) {
								loginStatus = isNew;
							} else {
								loginStatus = 3;
							}
						} else {
							loginStatus = 0;
						}
					}

				} else {
					// No answer (a network failure): the waiting check reports 2 at once.
					if (type == UPDATE_WAITE)
						loginStatus = 2;
				}
			} catch (Exception e) {
				// Both the waiting caller and handler are told, but handler ignores this code, so
				// the user sees nothing.
				if (type == UPDATE_WAITE)
					loginStatus = 2;
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}

		/**
		 * The body is decoded only when response_code is "0000"; otherwise REQUEST_BAD is posted
		 * and a toast follows. A parse failure is only printed, and an empty UpdateInfo rather
		 * than null is returned.
		 */
		private UpdateInfo getNewUpdataInfo(String incomeStr) {
			UpdateInfo updataInfo = new UpdateInfo();
			try {
				JSONObject jo = JSON.parseObject(incomeStr);
				if (jo != null && "0000".equals(jo.getString("response_code"))) {
					String rb = jo.getString("response_body");
					updataInfo = JSON.parseObject(rb, UpdateInfo.class);
				} else {
					Message msg = new Message();
					msg.what = REQUEST_BAD;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return updataInfo;
		}
	}

	
	private String getVersionName() {
		return AppUtils.getVersionName(mContext);
	}

	private boolean isUpdateLater(String veison) {
		String value = mcache.getAsString(veison + "_temp");
		return StringUtils.isNotEmpty(value);
	}

	/**
	 * Forced only when enforce is "1" and version_his does not contain the installed name. This is
	 * a substring test, so a history "2.0.1,2.1.0" exempts installed "2.1.0".
	 */
	private boolean getForceUpdate(UpdateInfo updataInfo) {
		String version_his = updataInfo.getVersion_his();
		return "1".equals(updataInfo.getEnforce()) && !(version_his != null && version_his.contains(getVersionName()));
	}

	private void putNewVersion(boolean b) {
		mcache.put("newVersion", "" + b);
		Intent mIntent = new Intent("com.calnolor.jttxl.V1");
		mIntent.putExtra("type", 1008);
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * Returns 1 when a dot-separated part of version2 is greater than the matching part of
	 * version1, -1 when smaller, else 0. Only as many parts as version2 has are compared, so
	 * ("1.2.1", "1.2") gives 0. Any non-numeric part or null argument also gives 0. Example:
	 * ("1.2", "1.3") compares 1 with 1, then 3 with 2, and returns 1.
	 */
	private Integer checkVersion(String version1, String version2) {
		Integer rs = 0;

		try {
			String version1Array[] = version2.split("\\.");
			String version2Array[] = version1.split("\\.");

			if (version1.equals(version2)) {
				return 0;
			}
			for (int i = 0; i < version1Array.length; i++) {
				int data1 = 0;
				int data2 = 0;
				try {
					data1 = Integer.valueOf(version1Array[i]);
				} catch (NumberFormatException e) {
					return 0;
				} catch (Exception e) {
				}
				try {
					data2 = Integer.valueOf(version2Array[i]);
				} catch (NumberFormatException e) {
					return 0;
				} catch (Exception e) {
					// a missing part counts as 0
				}
				if (data1 > data2) {
					return 1;
				} else if (data1 == data2) {
					continue;
				} else if (data1 < data2) {
					return -1;
				}
			}
			return rs;
		} catch (Exception e) {
			return rs;
		}
	}


	protected void showUpdataDialog(final boolean isForce, final UpdateInfo info) {
		try {
			MyVersionDialog versionDialog = new MyVersionDialog(mContext, new MyVersionDialog.PriorityListener() {

				@Override
				public void refreshPriorityUI() {
					if (isForce) {
						DownloadDialog loadDialog = new DownloadDialog(mContext, info.getUrl(), "", isForce);
						loadDialog.show();
					} else {
						DownloadDialog loadDialog = new DownloadDialog(mContext, info.getUrl(), "", isForce);
						loadDialog.show();
					}
				}
			}, isForce, info);
			versionDialog.show();
		} catch (Error err) {

		} catch (Exception e) {

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATA_NONEED:
					if (showNewVersion && showDialog) {
						Toast.makeText(mContext, "您安装的已经是最新版本了", Toast.LENGTH_SHORT).show();
					}
					break;
				case UPDATA_CLIENT:
					UpdateInfo info = (UpdateInfo) msg.obj;
					long now = System.currentTimeMillis();
					long lastTime = 0;
					try {
						lastTime = Long.parseLong(mcache.getAsString("VersionCheckTime"));
					} catch (Exception e) {

					}
					// At most one dialog per 60 s. A missing or unparsable VersionCheckTime leaves
					// lastTime at 0, so the first prompt always shows. After showing, the time is
					// stored and queued update messages are removed.
					if ((now - lastTime) > 60 * 1000) {
						showUpdataDialog(msg.arg1 == 1, info);
						mcache.put("VersionCheckTime", now);
						this.removeMessages(2);
					}
					break;
				case REQUEST_BAD:
					UIHelper.showToast(mContext, "版本更新请求失败");
					break;
				default:
					break;
			}
		}
	};

}
