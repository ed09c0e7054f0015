package com.jalvilio;

import android.content.pm.PackageInfo;

import com.jalvilio.sys.service.CoreService;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本检查线程：向更新地址(AppConfig.getUpdateUrl)提交当前版本，
 * 应答 {versionCode, versionName, downloadUrl, fileName, description, fileSize, forceUpdate}
 * 中版本更高且未被跳过时在主线程提示更新
 */
public class VersionCheckTask implements Runnable {

	final PluginList target;
	private final PackageInfo info;

	public VersionCheckTask(PluginList target, PackageInfo info) {
		this.target = target;
		this.info = info;
	}

	@Override
	public void run() {
		// Set for the whole run and cleared in finally, so early returns and failures also reset
		// it.
		PluginList.isChecking = true;
		try {
			Map params = new Hashtable();
			params.put("doAction", "checkVersion");
			params.put("versionCode", String.valueOf(info.versionCode));
			params.put("versionName", String.valueOf(info.versionName));
			String response = CommonUtil.httpPost(AppConfig.getUpdateUrl(), params);
			// An empty reply is reported to the user as a failed check.
			if (response == null || response.trim().length() == 0) {
				CoreService.mainHandler.post(new DeferredNotifyTask(this, "检查更新失败"));
				return;
			}
			JSONObject json = new JSONObject(response.trim());
			// A missing versionCode reads as 0, so nothing is shown.
			if (json.optInt("versionCode") <= info.versionCode) {
				return;
			}
			final UpdateInfo update = new UpdateInfo();
			update.versionName = json.optString("versionName");
			update.downloadUrl = json.optString("downloadUrl");
			update.fileName = json.optString("fileName", "update.apk");
			update.description = json.optString("description");
			update.fileSize = json.optInt("fileSize");
			update.forceUpdate = json.optInt("forceUpdate");
			// A forced update is shown even when this version name was skipped.
			if (update.forceUpdate <= 0 && PluginList.isSkipped(target.context, update.versionName)) {
				return;
			}
			// showUpdate touches the UI, so it is posted to the main thread.
			CoreService.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					target.showUpdate(update);
				}
			});
		} catch (Exception e) {
			// Any exception, including malformed JSON, gives the same failure notice as an empty
			// reply.
			CoreService.mainHandler.post(new DeferredNotifyTask(this, "检查更新失败"));
		} finally {
			PluginList.isChecking = false;
		}
	}
}
