package com.calnolor.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side: marshals the key into a Parcel and sends it across the binder to the stub.
 */
class IConfigUtil$Stub$Proxy implements IConfigUtil {
	private IBinder remote;

	IConfigUtil$Stub$Proxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public final String queryConfig(String key) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal the stub's descriptor or enforceInterface on the receiving side
			// rejects the call.
			data.writeInterfaceToken("com.calnolor.aidl.IConfigUtil");
			data.writeString(key);
			remote.transact(1, data, reply, 0);
			// Rethrows any exception the service wrote into the reply before the result is read.
			reply.readException();
			return reply.readString();
		} finally {
			// Both parcels come from a pool and are returned even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}
}
