package com.calnolor.nim.http.upload;

/**
 * Told when an upload has finished.
 */
public interface UploadListener {
	/**
	 * Called on the main thread after every attempt, whether it succeeded or failed.
	 */
	void onUploaded();
}
