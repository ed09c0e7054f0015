/*
 * Receives the chosen file as a Bundle; OpenFileDialog fills path, name and length.
 */
package com.calnolor.jttxl.ui.im.file;

import android.os.Bundle;

public interface CallbackBundle {
	public abstract void onFileSelected(Bundle fileInfo);
}
