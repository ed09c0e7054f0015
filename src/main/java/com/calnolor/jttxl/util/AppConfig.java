package com.calnolor.jttxl.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

/**
 * 应用程序配置类
 * 
 */
@SuppressLint("NewApi") 
public class AppConfig {
	/** 存储路径 **/
	@SuppressLint("NewApi")
	public final static String appStoragePath = Environment.getExternalStorageDirectory()
			+ File.separator + "OSChina" + File.separator;

}
