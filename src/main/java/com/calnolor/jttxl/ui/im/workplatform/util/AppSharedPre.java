/*
 * Wraps one private SharedPreferences file, named from this class's name with a fixed prefix, and
 * writes string values to it.
 */
package com.calnolor.jttxl.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.NotProguard;

/**
 * Description: 应用相关的Shard文件
 * @ClassName: AppSharedPre 
 * 
 */
@NotProguard
public class AppSharedPre {
	private SharedPreferences prefs = null;
	public AppSharedPre(Context ctx){
		prefs = ctx.getSharedPreferences("XX_"+AppSharedPre.class.getName(), Context.MODE_PRIVATE);
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}
}
