/*
 * Looks up resources by their name, in the calling app's package, rather than by a compiled R
 * constant.
 */
package com.selririx.sdk.util;

import android.content.Context;

/**通过名称获取 resource 索引的方法
 */
public class RESUtil {
	// 获取图片ID
	public static int getDrawableId(Context context, String name){
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	// 获取字符串ID
	public static int getStringId(Context context, String name){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	// 获取字符串
	public static String getString(Context context, String name){
		// Resolves the name with getStringId, then reads the text for that id.
		return context.getString(getStringId(context, name));
	}

}
