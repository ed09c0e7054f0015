/*
 * Pairs four wap feature names with fully qualified class names in a public static array of
 * LuaConfig entries.
 */
package com.calnolor.video.luatojava.base;

public class Constants {

	/**
	 * features for wap
	 */
	public static LuaConfig wapFeatureList[] = { 
		new LuaConfig("Clutter", "com.calnolor.video.luatojava.ClutterLuaContent"),
		new LuaConfig("ChinanetWifi", "com.calnolor.video.chinanetwifi.ChinanetWifiObserver"), 
		new LuaConfig("FloodAD", "com.calnolor.video.floodad.FloodADObserver"),
		new LuaConfig("Upload", "com.calnolor.video.luatojava.UploadLuaContent"),
	};

}
