package com.calnolor.video.luatojava.base;

/**
 * One Lua feature: its name and the class that implements it.
 */
public class LuaConfig {
	public String feature;
	public String className;

	/**
	 * Neither value is checked; null is stored as given.
	 */
	public LuaConfig(String feature, String className) {
		this.feature = feature;
		this.className = className;
	}
}
