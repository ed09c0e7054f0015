package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

/**
 * A feature that Lua calls by name (see Constants.wapFeatureList).
 */
public interface ILuaContent {
	LuaResult execute(String strFunc, JSONArray params, String callbackString);

	/**
	 * Tells the caller whether execute for strFunc completes synchronously.
	 */
	boolean isSynch(String strFunc);
}
