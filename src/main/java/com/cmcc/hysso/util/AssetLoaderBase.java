package com.cmcc.hysso.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 里 SDK 文件的基类
 */
public class AssetLoaderBase {

	/**
	 * 打开 assets 里的文件，不存在时为 null
	 */
	public static InputStream openAsset(Context context, String name) {
		try {
			// The caller must close the stream. Only IOException is mapped to null.
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}
}
