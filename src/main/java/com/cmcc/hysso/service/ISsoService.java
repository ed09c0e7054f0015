package com.cmcc.hysso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 统一认证服务接口：SDK（AuthnHelper）绑定 SsoService 后，把请求交给 execute，结果经 ResultCallback 回来
 */
public interface ISsoService extends IInterface {

	void execute(Bundle request, ResultCallback callback) throws RemoteException;

	/**
	 * 服务端的 Binder 实现（同进程）
	 */
	abstract class SsoServiceStub extends Binder implements ISsoService {

		public SsoServiceStub() {
			// Registers this object under the interface name so that queryLocalInterface in the
			// same process returns it.
			attachInterface(this, ISsoService.class.getName());
		}

		/**
		 * 绑定得到的 binder 转为接口；服务不在本进程时为 null
		 */
		public static ISsoService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A binder from another process has no local interface, so null is returned, not a
			// proxy.
			IInterface local = binder.queryLocalInterface(ISsoService.class.getName());
			if (local instanceof ISsoService) {
				return (ISsoService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
