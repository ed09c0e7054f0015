package com.calnolor.jttxl.view.customeravatar;

import android.content.Context;
import android.util.AttributeSet;

import com.example.circleimagelist.view.CircleImageView;

/**
 * 群头像控件：最多 9 个圆形小头像拼成一个方块（即 com.example.circleimagelist 的 CircleImageView）
 */
public class CircularImageView extends CircleImageView {

	/**
	 * Adds nothing to the parent. GroupAvatarOp.show checks for this type to pass the member
	 * bitmaps in without merging them.
	 */
	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
