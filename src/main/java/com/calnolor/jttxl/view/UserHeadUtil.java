package com.calnolor.jttxl.view;

import android.widget.ImageView;

import com.calnolor.jttxl.LoginUtil;

/**
 * 当前用户自己的头像
 */
public class UserHeadUtil {

	private UserHeadUtil() {
	}

	/**
	 * 显示当前身份的头像（号码、姓名、头像地址取自登录会话）
	 */
	public static void loadHead(ImageView imageView) {
		// Order is tel, name, url: the login user name fills the tel slot.
		HeadIconLoader.getInstance().loadHeadIcon(LoginUtil.getCurrentUserName(),
				LoginUtil.getCurrentVwtUsername(), LoginUtil.getUserAvatar(), imageView);
	}

	/**
	 * 同 loadHead（工作圈的调用形式）
	 */
	public static void setUserHead(ImageView imageView) {
		loadHead(imageView);
	}
}
