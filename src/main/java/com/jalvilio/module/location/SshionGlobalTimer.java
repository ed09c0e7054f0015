package com.jalvilio.module.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvilio.LocationCallback2;
import com.jalvilio.sys.service.CoreService;

import org.json.JSONObject;

/**
 * 自动定位闹钟：每次触发取一次位置，存入 userInfoSettings 的 lastLocation
 */
public class SshionGlobalTimer extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		CoreService.getAdManager(context).requestLocation(new LocationCallback2() {
			@Override
			public void onLocation(JSONObject result) {
				// Each fix overwrites the previous one, and commit writes synchronously. onError
				// stores nothing, so the last location stays in place.
				context.getSharedPreferences("userInfoSettings", Context.MODE_PRIVATE).edit()
						.putString("lastLocation", result.toString()).commit();
			}

			@Override
			public void onError() {
			}
		});
	}
}
