package com.jalvilio.view;

import android.content.Context;
import android.widget.ImageButton;

/**
 * 页面标题栏上的图片按钮
 */
public class WebImageButton extends ImageButton {

	/**
	 * Only the code constructor exists, so this button cannot be inflated from XML.
	 */
	public WebImageButton(Context context) {
		super(context);
	}
}
