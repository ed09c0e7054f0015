package com.cmcc.hysso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 统一认证服务把处理结果回给 SDK 的接口（同进程的 Binder）
 */
public interface ResultCallback extends IInterface {

	void onResult(Bundle bundle) throws RemoteException;

	/**
	 * 回调的 Binder 实现：子类实现 onResult
	 */
	abstract class SsoCallbackStub extends Binder implements ResultCallback {

		public SsoCallbackStub() {
			// Attaches itself under ResultCallback's name so a same-process lookup returns this
			// object.
			attachInterface(this, ResultCallback.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
