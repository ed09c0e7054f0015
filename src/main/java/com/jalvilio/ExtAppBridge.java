/*
 * Lets script check, install and launch other apps. checkExtAppStatus looks for the given package
 * among the installed packages. If it is missing, it asks the server how to install it; if
 * present, it asks whether the local version needs updating. downloadApp saves the file name,
 * texts and activity in fields and then either installs an APK already in the update folder or
 * shows a confirm dialog. installApk reads apkFileName and context from those fields, so it only
 * works after a downloadApp call has set them. openApp starts a package through its launch intent
 * or through an explicit activity class.
 */
package com.jalvilio;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部App相关操作
 */
public class ExtAppBridge implements JsPluginAction {
	
	private int status = 0;
	private String apkFileName = "";
	AlertDialog dialog = null;
	/**
	 * The activity saved by downloadApp, which installApk and UpdateHandler use to start the
	 * installer or show a toast; it is null until downloadApp runs.
	 */
	Context context;
	private String buttonText = "";
	private String message = "";
	
	public ExtAppBridge() {
		// Handler's no-argument constructor binds to the current thread's Looper, so this bridge
		// must be created on a thread that has one.
		new UpdateHandler(this);
	}

	/**
	 * 接口处理适配器
	 * @param action 分发操作
	 * @param args 接口参数
	 * @param callback 回调方法
	 * @throws JSONException
	 */
	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws JSONException {
		if ("checkExtAppStatus".equals(action)) {
			String appId = args.getString(0).trim();
			String packageName = args.getString(1).trim();
			String clsName = args.getString(2).trim();
			
			//检测是否有包名为packageName的应用安装
			boolean result = false;
			// Flag 0 requests basic info for every package visible to this app; the loop stops at
			// the first exact package-name match.
			List<PackageInfo> packages = callback.getActivity().getPackageManager().getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				if (packageName != null && packageName.equals(packageInfo.packageName)) {
					result = true;
					break;
				}
			}
			if(!result){
				// 未安装，向服务器获取安装信息
				String getAppPathUrl = Globals.webUrl + "/app/plugins/bui/extapp/bz.xp?doAction=installExtApp";
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("appid", appId); // 外部应用的唯一标识
				reqParams.put("groupid", AppConfig.getGroupId().trim());
				reqParams.put("userid", AppConfig.getUserId().trim());
				callback.sendResult("success", CommonUtil.toSafeString(CommonUtil.httpPost(getAppPathUrl, reqParams)).trim());
			}else{
				// 应用已安装，与服务器比较版本
				try{
					PackageInfo pInfo = callback.getActivity().getPackageManager().getPackageInfo(packageName, 16384);
					String checkExtAppUpdateUrl = Globals.webUrl + "/app/plugins/bui/extapp/bz.xp?doAction=checkExtAppUpdate";
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("appid", appId); // 外部应用的唯一标识
					// The installed version name and code are sent so the server can decide
					// appStatus.
					reqParams.put("versionName", pInfo.versionName.trim()); //本地应用的版本名称
					reqParams.put("versionCode", String.valueOf(pInfo.versionCode).trim()); //本地应用的版本号
					reqParams.put("groupid", AppConfig.getGroupId().trim());
					reqParams.put("userid", AppConfig.getUserId().trim());
					reqParams.put("unitid", AppConfig.getUnitId().trim());
					String data = CommonUtil.toSafeString(CommonUtil.httpPost(checkExtAppUpdateUrl, reqParams)).trim();
					// The reply must be JSON with an appStatus key; a failed post, bad JSON or a
					// missing key lands in the catch, which reports through
					// Globals.handleException and sends no result.
					JSONObject jo = new JSONObject(data);
					String appStatus = jo.getString("appStatus");
					// For openApp the server reply is replaced with a local object holding the
					// package and class names from args, ready for an openApp call; any other
					// status is forwarded as received.
					if("openApp".equals(appStatus)){
						//需要打开APP
						JSONObject jo2 = new JSONObject();
						jo2.put("appStatus", "openApp");
						jo2.put("pkgName", packageName);
						jo2.put("clsName", clsName);
						data = jo2.toString();
					}
					callback.sendResult("success", data);
				}catch(Exception e){
					Globals.handleException("检查版本更新", e, callback.getActivity());
				}
			}
		} else if ("downloadApp".equals(action)) {
			String appId = args.getString(0).trim();
			// Kept in fields because installApk, reached later from here or from UpdateHandler,
			// reads apkFileName and context instead of taking parameters.
			apkFileName = args.getString(1).trim();
			String fileUrl = args.getString(2).trim();
			buttonText = args.getString(3).trim();
			message = args.getString(4).trim();
			context = callback.getActivity();
			//检查是否已经有下载过一遍
			File ApkFile = resolveApkFile(apkFileName);
			if (ApkFile == null) {
				return;
			}
			// An earlier download is reused if the file is already there; otherwise the user is
			// asked, and both dialog buttons only dismiss the dialog.
			if (ApkFile.exists()) {
				installApk();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(message);
				builder.setPositiveButton(buttonText,
						new ConfirmClickListener(this));
				builder.setNegativeButton("取消",
						new CancelClickListener(this));
				builder.create().show();
			}
		} else if("openApp".equals(action)){
			//直接打开外部APP
			String packageName = args.getString(0).trim();
			String className = CommonUtil.toSafeString(args.getString(1)).trim();
			// A class name of "/" means no particular activity, so the package's launcher intent
			// is used.
			if("/".equals(className)){
				PackageManager pManager = callback.getActivity().getPackageManager();
		        Intent ittIntent = pManager.getLaunchIntentForPackage(packageName);
		        // NEW_TASK starts the other app in its own task rather than on this activity's
		        // back stack.
		        ittIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        callback.getActivity().startActivity(ittIntent);
			}else{
				ComponentName cn = new ComponentName(packageName, className);  
				Intent inet = new Intent();  
				inet.setComponent(cn);  
				inet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callback.getActivity().startActivity(inet);
			}
			callback.sendResult("success","1");
		}
	}

	/**
	 * 获取下载目录
	 * @return
	 */
	private static String getUpdateDir() {
		// The update folder is updateApkFile under the external storage root, with a trailing
		// slash.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/";
	}

	/**
	 * 获取下载目录中的apk文件，文件须位于下载目录内
	 * @param fileName 文件名
	 * @return 文件，不在下载目录内时返回null
	 */
	private static File resolveApkFile(String fileName) {
		File baseDir = new File(getUpdateDir());
		File file = new File(baseDir, fileName);
		try {
			// Canonical paths resolve ".." and symbolic links. The appended separator stops a
			// sibling such as updateApkFile2/a.apk from passing the prefix test.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			// Any failure to canonicalise is treated as lying outside the folder.
			return null;
		}
		return file;
	}
	
	/**
	 * 安装下载的apk
	 */
	void installApk() {
		//拼接文件名
		File apkfile = resolveApkFile(apkFileName);
		// Resolved and checked again because the stored name may no longer point to an existing
		// file when this runs.
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the view intent to the system package installer.
		i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
