/*
 * Holds one package-private Integer that starts at -1.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import com.calnolor.jttxl.NotProguard;

@NotProguard
public class UploadObject {
	Integer a = -1;
}
