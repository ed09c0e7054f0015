package com.calnolor.jttxl.view;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.URLConnect;
import com.rennodor.utils.StringUtils;

/**
 * 头像加载：有头像地址时用 Glide 加载成圆形，加载前和失败时显示带姓名的默认头像（DefaultHeadUtil）
 */
public class HeadIconLoader {

	private static final HeadIconLoader instance = new HeadIconLoader();

	private HeadIconLoader() {
	}

	public static HeadIconLoader getInstance() {
		return instance;
	}

	/**
	 * 按号码、姓名、头像地址显示成员头像
	 */
	public void loadHeadIcon(String tel, String name, String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		DefaultHeadUtil.getInstance().loadAvatar(tel, name, url, imageView);
	}

	/**
	 * 按成员 id 显示头像：号码、头像地址从通讯录查，name 为空时也用通讯录里的姓名
	 */
	public void loadHeadIcon(String memberId, String name, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Without a member id no lookup is done; an empty HeadNameInfo supplies the phone and
		// name.
		HeadNameInfo info = StringUtils.isEmpty(memberId) ? new HeadNameInfo()
				: new WeixinService().getHeadNameInfo(memberId);
		String displayName = StringUtils.isEmpty(name) ? info.getName() : name;
		// The avatar URL always comes from LoginUtil by member id, not from the address book
		// lookup.
		loadHeadIcon(info.getPhoneNum(), displayName, LoginUtil.getAvatarUrl(memberId), imageView);
	}

	/**
	 * 按成员 id 显示头像（工作圈的调用形式）：第二个参数是姓名；个别调用方传的是头像地址（含 "/"），那时按地址显示
	 */
	public void loadIcon(String memberId, String nameOrAvatar, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// A "/" is taken to mean an avatar address, so a name containing "/" also takes this
		// branch.
		if (nameOrAvatar != null && nameOrAvatar.contains("/")) {
			HeadNameInfo info = StringUtils.isEmpty(memberId) ? new HeadNameInfo()
					: new WeixinService().getHeadNameInfo(memberId);
			loadHeadIcon(info.getPhoneNum(), info.getName(), nameOrAvatar, imageView);
			return;
		}
		loadHeadIcon(memberId, nameOrAvatar, imageView);
	}

	/**
	 * 按图片地址显示圆形图标，没有地址或失败时显示默认头像
	 */
	public void loadHeadIcon(String url, ImageView imageView) {
		displayWithDefault(R.drawable.default_pic_1, url, imageView);
	}

	/**
	 * 按图片地址（可为服务器上的相对路径）显示圆形图标，加载前和失败时显示给定的默认图
	 */
	public void displayWithDefault(int defaultResId, String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Empty URL: the default image is set directly and Glide is not started.
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(defaultResId);
			return;
		}
		// Glide is bound to the application context; relative paths are made absolute by
		// URLConnect.resolveUrl.
		Glide.with(VWeChatApplication.getAppContext()).load(URLConnect.resolveUrl(url))
				.placeholder(defaultResId)
				.error(defaultResId)
				.transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getAppContext())})
				.dontAnimate()
				.into(imageView);
	}
}
