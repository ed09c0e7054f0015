/*
 * Describes one app add or remove operation for a user. userId, appId and optType are serialized
 * by fastjson. The IDataChanged callback and the AppDTO are marked serialize=false, so they stay
 * on the local object and are left out of the JSON.
 */
package com.calnolor.jttxl.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.calnolor.jttxl.network.task.IDataChanged;
import com.calnolor.jttxl.ui.im.workplatform.model.AppDTO;

public class AppManageEntity {

	/**
	 * Intended values for optType. The setter does not check them, so any int is stored.
	 */
	public static final int ACTION_PACKAGE_REMOVED = 0;
	public static final int ACTION_PACKAGE_ADDED = 1;

	private String userId;
	private String appId;
	private int optType;

	/**
	 * Left out of JSON output, so a callback attached here never reaches the serialized form.
	 */
	@JSONField(serialize = false)
	private IDataChanged dataChanged;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public int getOptType() {
		return optType;
	}

	public String getAppId() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}

	public IDataChanged getDataChanged() {
		return dataChanged;
	}

	public void setDataChanged(IDataChanged dataChanged) {
		this.dataChanged = dataChanged;
	}

	public void setmApp(AppDTO mApp) {
		this.mApp = mApp;
	}

	/**
	 * Excluded from JSON like dataChanged, while still available to local callers through getmApp.
	 */
	@JSONField(serialize = false)
	private AppDTO mApp;

	public AppDTO getmApp() {
		return mApp;
	}
}
