package com.wbtech.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the helpers of the wbtech common library, which no registry serves: a short
 * toast, and the request to the host shell to refresh its list (there is no such shell in this
 * program, so the request is only logged).
 */
public class Utily {

	public static void showToash(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void refreshVenusList() {
		Log.d("Utily", "refreshVenusList");
	}
}
