/*
 * Bound service whose binder answers each queryConfig call by reading the named value through
 * ConfigUtil, using this service as the Context.
 */
package com.calnolor.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ConfigService extends Service {
	IConfigUtil.Stub binder = new IConfigUtil.Stub() {

		@Override
		public final String queryConfig(String keyname) {
			return ConfigUtil.getConfigValue(ConfigService.this,keyname);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
