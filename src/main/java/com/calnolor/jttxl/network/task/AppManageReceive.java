/*
 * Listens for package install and removal broadcasts. For packages queued earlier through
 * addPendingApp, it passes the change to AppManageService and then runs the caller's callback.
 * Pending entries are kept in a static list shared by every receiver instance. Each entry is
 * matched by package name and removed once its first install or removal event has been handled.
 * Call register before events are expected, and unregister on the same context when done.
 */
package com.calnolor.jttxl.network.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.entity.AppManageEntity;
import com.calnolor.jttxl.ui.im.workplatform.model.AppDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序安装，卸载广播接收器
 *
 */
public class AppManageReceive extends BroadcastReceiver {

	private Context context;
	
	/**
	 * Static, so an app queued through one receiver instance is matched by events delivered to any
	 * other instance.
	 */
	private static List<AppManageEntity> entities = new ArrayList<>();

	private static final IntentFilter intentFilter = new IntentFilter();

	static {
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// These actions only match when the "package" data scheme is declared, because their
		// intent data is a package: URI.
		intentFilter.addDataScheme("package");
	}

	public AppManageReceive(Context context) {
		this.context = context;
	}

	public void register() {
		context.registerReceiver(this, intentFilter);
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	public void addPendingApp(AppDTO app, IDataChanged mDataChanged) {
		if (app == null)
			return;

		AppManageEntity entity = new AppManageEntity();
		entity.setmApp(app);
		entity.setDataChanged(mDataChanged);
		entities.add(entity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		String packageName = uri.getSchemeSpecificPart();
		// 覆盖安装时的卸载广播不处理，等待随后的安装广播
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
				&& intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		// 安装或卸载后的回调方法
		handlePackageEvent(packageName, intent.getAction());
	}
	
	private synchronized static void handlePackageEvent(String packageName,String action) {
		if (StringUtils.isEmpty(packageName)) {
			return;
		}
		AppManageEntity entity = null;
		// Only the first pending entry with this package name is handled per broadcast; a
		// duplicate entry waits for the next event.
		for (AppManageEntity mEntity : entities) {
			if (packageName.equals(mEntity.getmApp().getPackageName())) {
				entity = mEntity;
				break;
			}
		}
		if (entity == null)
			return;

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			AppManageService.getInstance().addApp(entity.getmApp());
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			AppManageService.getInstance().removeApp(entity.getmApp());
		}

		// The callback fires for either action, after the service has been told. The entry is then
		// dropped, so a later event for the same package is ignored unless the app is queued
		// again.
		if (entity.getDataChanged() != null) {
			entity.getDataChanged().onDataChanged();
		}
		entities.remove(entity);
	}
}
