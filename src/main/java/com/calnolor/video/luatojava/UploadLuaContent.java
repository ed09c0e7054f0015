/*
 * Maps action names to Java handlers and wraps each outcome in a LuaResult. execute reads the
 * arguments from the JSONArray and returns one of three results: OK with a string or JSON payload,
 * INVALID_ACTION for an unmatched name, or JSON_EXCEPTION when an argument is missing. The image
 * upload and download actions build a path under the app's private data directory. They pass it to
 * ImageFileManager only after isWithinDir confirms that the path stays inside that directory.
 */
package com.calnolor.video.luatojava;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.nim.db.DBFactory;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.model.LoginConfig;
import com.calnolor.nim.service.IMChatService;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLuaContent extends LuaContent {

	private static final String TAG = UploadLuaContent.class.getSimpleName();
	/**
	 * Every constructor call sets this, so the most recently built object is the one getInstance
	 * returns.
	 */
	private static UploadLuaContent instance = null;
	private static final String ACTION_SEND_IMAGEFILE = "sendImageFile";
	private static final String ACTION_DOWN_IMAGEFILE = "downImageFile";
	private static final String ACTION_STOP_IMSERVICE = "stopImService";
	private static final String ACTION_CLEAR_USER_IMGCACHE = "clearUserImgCache";
	private static final String ACTION_LOGINOPENFIRE = "loginOpenfire";
	private static final String ACTION_GO_INTENT = "goIntent";
	private static final String ACTION_CLEAR_CMRC_CACHE = "clearCmrcCache";
	private static final String ACTION_DEVICEINFO = "getDeviceInfo";
	
	public UploadLuaContent() {
		instance = this;
	}

	/**
	 * Lazily creates an instance only when none has been constructed yet.
	 */
	public static UploadLuaContent getInstance() {
		if (instance == null)
			instance = new UploadLuaContent();
		return instance;
	}

	/**
	 * Each branch either sets resultStr for the shared OK result at the end or returns its own
	 * LuaResult directly.
	 */
	@Override
	public LuaResult execute(String action, JSONArray args, String callBackId) {
		LuaResult result;
		try {
			String resultStr = "";
			// If the path check rejects the name, sendImageFile returns null and String.valueOf
			// turns it into the text "null", still with status OK.
			if (action.equals(ACTION_SEND_IMAGEFILE)) {
				resultStr = resultStr
						+ String.valueOf(sendImageFile(args.getString(0),
								args.getString(1)));
			} else if (action.equals(ACTION_DOWN_IMAGEFILE)) {
				resultStr = resultStr
						+ String.valueOf(downImageFile(args.getString(0),
								args.getString(1)));
			} else if(action.equals(ACTION_STOP_IMSERVICE)){
				// The steps clear login state and caches, reset the chat users, reinitialize the
				// database and record the resetUserLogin flag, and only then stop the chat
				// service.
				LoginConfig.clearLoginConfig();
				IMSQLiteTemplate.clearCaches();
				SystemManager.getInstance().chatUserManager.reset();
				DBFactory.getInstance(VenusApplication.getInstance()).reinit(VenusApplication.getInstance());
				SharedPreferences settings = VenusApplication.getInstance().getSharedPreferences("resetUserLogin", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("resetUserLogin", true);
				editor.commit();
				Intent intent = new Intent(VenusApplication.getInstance(),IMChatService.class);
				VenusApplication.getInstance().stopService(intent);
				resultStr = "ok";

			}else if(action.equals(ACTION_CLEAR_USER_IMGCACHE)){
				IMSQLiteTemplate.clearCaches();
				SystemManager.getInstance().chatUserManager.reset();
				resultStr = "ok";
			}else if(action.equals(ACTION_LOGINOPENFIRE)){
				DBFactory.getInstance(VenusApplication.getInstance()).reinit(VenusApplication.getInstance());
				IMChatService.launch();
				resultStr = "ok";
			}else if(action.equals(ACTION_GO_INTENT)){
				Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
				// Launches through the static VenusActivity.appActivity, so that activity must
				// already exist.
				VenusActivity.appActivity.startActivity(intent);
				resultStr = "";
			}else if(action.equals(ACTION_CLEAR_CMRC_CACHE)){
				Intent intent = new Intent("com.calnolor.ACTION_CMRC_CLEAR_CACHE");
				VenusActivity.appActivity.startService(intent);
				resultStr = "";
			}else if(action.equals(ACTION_DEVICEINFO)){
				Map<String,String> deviceinfo = Util.getDeviceInfo();
				// Returns early so that the device info map arrives as a JSON object rather than
				// as the string built at the end.
				return new LuaResult(LuaResult.Status.OK, new JSONObject(deviceinfo));
			} else {
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}

			result = new LuaResult(LuaResult.Status.OK, resultStr);
		} catch (JSONException e) {
			result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return result;
	}

	/**
	 * Resolves imageName against the app's data directory and uploads that file; returns null
	 * without uploading when the resolved path leaves that directory.
	 */
	public String sendImageFile(String uploadUri, String imageName) {
		String tempPath = "/data/data/"
				+ VenusApplication.getInstance().getPackageName() + "/";
		String strImageFilePath = tempPath + imageName;
		if (!isWithinDir(tempPath, strImageFilePath)) {
			return null;
		}

		Util.Trace("##sendImageFile=>strUploadUri:" + uploadUri
				+ "strImageFilePath:" + strImageFilePath);

		ImageFileManager manager = ImageFileManager.getInstance();
		return manager.uploadFile(uploadUri,
				strImageFilePath);
	}

	/**
	 * Uses the same check as sendImageFile, but the base is the head_photo subdirectory and the
	 * file is downloaded into it.
	 */
	public String downImageFile(String strDownUri, String fileName) {
		String tempPath = "/data/data/"
				+ VenusApplication.getInstance().getPackageName()
				+ "/head_photo/";
		String fileDir = tempPath + fileName;
		if (!isWithinDir(tempPath, fileDir)) {
			return null;
		}
		Util.Trace("##downImageFile=>strDownUri:" + strDownUri + " fileName:"
				+ fileDir);
		ImageFileManager manager = ImageFileManager.getInstance();
		return manager.downloadFile(strDownUri, fileDir);
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test. For example, base
	 * "/data/data/pkg/" with name "../x" resolves to "/data/data/x", which fails the test. Any
	 * IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		try {
			// The trailing separator stops a sibling such as "/data/data/pkg2" from matching
			// "/data/data/pkg", and it rejects the base directory itself, as an empty name would
			// give.
			String base = new File(baseDir).getCanonicalPath() + File.separator;
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false only for the upload, download and image-cache-clearing actions; every other
	 * name, unknown ones included, returns true.
	 */
	@Override
	public boolean isSynch(String action) {
		return !action.equals(ACTION_SEND_IMAGEFILE)
				&& !action.equals(ACTION_DOWN_IMAGEFILE)
				&& !action.equals(ACTION_CLEAR_USER_IMGCACHE);
	}

}
