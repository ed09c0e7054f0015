/*
 * Default ILuaContent: execute always returns null and isSynch always returns false, for any
 * function name.
 */
package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

public class LuaContent implements ILuaContent{
	public LuaResult execute(String strFunc,JSONArray params,final String callbackString)
	{
		return null;
	}
	
	public boolean isSynch(String strFunc)
	{
		return false;
	}
}
