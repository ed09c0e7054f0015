package com.calnolor.jttxl.ui.im.workCircle.model;

import android.graphics.drawable.Drawable;

/**
 * 工作台上的一个应用。
 * type：0 内置功能（本地图标 icon，打开 className 页面），1 原生应用（包名为 className），
 * 2 H5 应用，3 服务号，4 本机已安装的应用（图标 appIcon）。
 * 按 sort 排序；同一应用（app_id 相同，没有 app_id 时 className 相同）只算一个。
 */
public class WorkModel implements Comparable<WorkModel> {

	private String title;
	private int type;
	/** 内置功能的本地图标 */
	private int icon;
	/** 网络图标地址 */
	private String iconUril;
	/** 本机应用的图标 */
	private Drawable appIcon;
	/** 内置功能的类型：1001 同事圈、1002 任务、1003 会议、1004 公告 */
	private int workType;
	/** 内置功能的页面类名，或原生应用的包名 */
	private String className;
	private String app_id;
	private String app_version;
	/** 应用地址 */
	private String appSrc;
	private String sort;
	/** 是否显示小红点 */
	private boolean showTag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getIconUril() {
		return iconUril;
	}

	public void setIconUril(String iconUril) {
		this.iconUril = iconUril;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getAppSrc() {
		return appSrc;
	}

	public void setAppSrc(String appSrc) {
		this.appSrc = appSrc;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public boolean isShowTag() {
		return showTag;
	}

	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	/** 排序值，不是数字时排在最后 */
	private int sortValue() {
		try {
			// A null sort also throws here and is caught below. So null, blank and non-numeric
			// values all sort last, while " 12 " parses as 12.
			return Integer.parseInt(sort.trim());
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Not consistent with equals: different apps with the same sort compare as 0.
	 */
	@Override
	public int compareTo(WorkModel another) {
		int a = sortValue();
		int b = another.sortValue();
		// Compares rather than subtracts. A non-numeric sort becomes Integer.MAX_VALUE, and
		// MAX_VALUE - (-1) would wrap to a negative number and sort first.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private String identity() {
		// app_id wins whenever it is non-null, even if className differs. Two items with neither
		// set count as the same app.
		return app_id != null ? app_id : className;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		String id = identity();
		String otherId = ((WorkModel) o).identity();
		return id != null ? id.equals(otherId) : otherId == null;
	}

	@Override
	public int hashCode() {
		String id = identity();
		// Uses the same identity as equals, so equal items share a hash. A null identity hashes to
		// 0.
		return id != null ? id.hashCode() : 0;
	}
}
