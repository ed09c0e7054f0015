/*
 * Holds UI style settings as public static fields with load-time defaults. initStyle picks one of
 * three presets by comparing CommonConstants.sdkName, but only while configLocked is false.
 * setStyleType, setAppName, setPrimaryColor and setTextSize set that lock, so their values survive
 * any later initStyle call. The other setters change their field without locking.
 */
package com.zentezo.yellowpage.config;

import android.graphics.Color;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.CommonConstants;

/**
 * 风格实现类
 */
public class StytleConfig {
	/** 风格类型，默认为1 */
	public static int styleType = 1;
	/** APP名称，默认为生活助手 */
	public static String appName = "\u751f\u6d3b\u52a9\u624b";
	/** 标题背景颜色 */
	public static int primaryColor = Color.parseColor("#45b49e");
	/** 字体尺寸 */
	public static int textSize = 18;
	/** 标题字体色值，默认白色 */
	public static int titleColor = Color.parseColor("#ffffff");
	/** 锁定配置，锁定后initStyle不再覆盖已设置的风格 */
	private static boolean configLocked = false;
	/** 是否开启拨号，默认开启，配合dialIcon使用 */
	public static boolean dialEnabled = true;
	/** 拨号按钮显示，配合dialEnabled使用 */
	public static int dialIcon = R.drawable.asp_yp_dial_icon;
	/** 强调色，用于字体或箭头等！ */
	public static int accentColor = Color.parseColor("#18ac8e");
	/** 电话查询中间二级分类标题标签颜色 */
	public static int tabLineColor = R.color.asp_yp_svc_tab_line;
	/** 大列表的分隔线颜色 */
	public static int dividerColor = Color.parseColor("#929292");
	/** 是否隐藏标题旁的图标 */
	public static boolean hideTitle = false;

	/**
	 * 根据SDK名称应用对应的默认风格，配置已锁定时不做处理
	 */
	public static void initStyle() {
		// The whole if/else chain below is the body of this unbraced if, so a locked config leaves
		// every field untouched. The literal is the receiver of equals, so a null sdkName matches
		// neither name and falls through to the default preset.
		if (!configLocked)
			if ("mcontact_hy_rcs_sdk_android".equals(CommonConstants.sdkName)) {
				applyRcsStyle();
			} else if ("mcontact_hy_sex_sdk_andriod".equals(CommonConstants.sdkName)) {
				applySexStyle();
			} else {
				applyDefaultStyle();
			}

	}

	/**
	 * 设置风格类型
	 * 
	 * @param styleType
	 */
	public static void setStyleType(int styleType) {
		// Once locked, initStyle stops replacing this field and every other preset field, not just
		// styleType.
		configLocked = true;
		StytleConfig.styleType = styleType;
	}

	/**
	 * appName APP名称
	 * 
	 * @param appName
	 */
	public static void setAppName(String appName) {
		configLocked = true;
		StytleConfig.appName = appName;
	}

	/**
	 * 隐藏标题旁logo - bool值
	 * 
	 * @param hideTitle
	 */
	public static void setHideTitle(boolean hideTitle) {
		// This setter does not lock, and no preset writes hideTitle, so the value holds until the
		// next call.
		StytleConfig.hideTitle = hideTitle;
	}

	/**
	 * 默认rcs配色
	 */
	public static void applyRcsStyle() {

		// This preset sets only these five fields; styleType keeps its value. It is public and
		// ignores configLocked, so a direct call overrides even a locked config.
		appName = "黄页";
		primaryColor = Color.parseColor("#32425f");
		textSize = 18;
		accentColor = Color.parseColor("#6093d2");
		tabLineColor = R.color.asp_yp_svc_tab_line_rcs;
	}

	/**
	 * 背景颜色 标题背景颜色
	 * 
	 * @param primaryColor
	 */
	public static void setPrimaryColor(int primaryColor) {
		configLocked = true;
		StytleConfig.primaryColor = primaryColor;
	}

	/**
	 * 是否开启拨号，默认开启，配合dialIcon使用
	 * 
	 * @param dialEnabled
	 */
	public static void setDialEnabled(boolean dialEnabled) {
		// This setter does not lock, and no preset touches dialEnabled or dialIcon.
		StytleConfig.dialEnabled = dialEnabled;
	}

	/**
	 * 默认样式
	 */
	private static void applyDefaultStyle() {
		// Only these three fields are reset. accentColor, tabLineColor and styleType keep whatever
		// an earlier preset or setter left; for example, after applySexStyle, styleType stays 0.
		appName = "生活助手";
		primaryColor = Color.parseColor("#45b49e");
		textSize = 18;
	}

	/**
	 * 字体尺寸
	 * 
	 * @param textSize
	 */
	public static void setTextSize(int textSize) {
		configLocked = true;
		StytleConfig.textSize = textSize;
	}

	/**
	 * 相亲样式
	 */
	private static void applySexStyle() {
		appName = "生活助手";
		primaryColor = Color.parseColor("#fc750e");
		textSize = 20;
		// This is the only preset that changes styleType, taking it from the default 1 to 0.
		styleType = 0;
	}

	/**
	 * 标题字体色值
	 * 
	 * @param titleColor
	 */
	public static void setTitleColor(int titleColor) {
		// This setter does not lock, and no preset writes titleColor.
		StytleConfig.titleColor = titleColor;
	}

}
