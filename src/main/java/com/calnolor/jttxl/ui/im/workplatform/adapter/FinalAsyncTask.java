/*
 * Runs executeTask off the UI thread and, when it finishes, sends a broadcast with a fixed action
 * and the extra cloudSend set to 1010. The result string is not put into the broadcast, and
 * executeTask as written here returns null.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class FinalAsyncTask extends AsyncTask<Void, Void, String> {
	private Context context;

	@Override
	protected String doInBackground(Void... params) {
		return executeTask(params);
	}

	@Override
	protected void onPostExecute(String result) {
		sendBroadcastIntent(result);
	}

	public FinalAsyncTask(Context context) {
		super();
		this.context = context;
	}

	protected String executeTask(Void... params) {
		return null;
	}

	protected void sendBroadcastIntent(String result) {
		Intent cloudActivity = new Intent("com.bramero.CloudDiskActivity");
		cloudActivity.putExtra("cloudSend", 1010);
		context.sendBroadcast(cloudActivity);
	}
}
