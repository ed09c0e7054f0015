package com.jalvilio;

/**
 * 持有一个待回复的回调
 */
public class CallbackHolder {

	/** 待回复的回调，回复后置null */
	public JsCallback callback;

	/**
	 * The callback is stored as given, and null is accepted.
	 */
	public CallbackHolder(JsCallback callback) {
		this.callback = callback;
	}
}
