package com.cmcc.hysso.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cmcc.hysso.service.business.BusinessThread;

/**
 * 统一认证服务（AuthnHelper 按类名绑定）：请求交给业务线程 BusinessThread 处理
 */
public class SsoService extends Service {

	private BusinessService businessService;

	private final ISsoService.SsoServiceStub binder = new ISsoService.SsoServiceStub() {
		@Override
		public void execute(Bundle request, ResultCallback callback) throws RemoteException {
			// businessService is set in onCreate, which Android runs before any bind, so it is not
			// null here.
			businessService.submitRequest(request, callback);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		businessService = new BusinessThread(this);
		businessService.registerCrashHandler(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops the business thread before the service itself is torn down.
		businessService.shutdown();
		super.onDestroy();
	}
}
