package com.rennodor.library.listener;

/**
 * 异步结果回调
 */
public interface Result {

	/**
	 * For GetData the value is a file path, or "" when nothing was produced.
	 */
	void doLoad(String result);
}
