/*
 * Binder plumbing for a one-method interface that fetches a config string by key. Proxy writes the
 * interface token and key into a Parcel and sends transaction code 1. On the serving side,
 * Stub.onTransact checks the token, reads the key, calls the local queryConfig and writes the
 * result back in the same order.
 */
package com.calnolor.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConfigUtil extends IInterface {
	public String queryConfig(String key) throws RemoteException;

	public static abstract class Stub extends Binder implements IConfigUtil {
		/**
		 * onTransact and Proxy repeat this token as a literal, so all three strings must stay
		 * identical or enforceInterface will reject calls.
		 */
		private static final String DESCRIPTOR = "com.calnolor.aidl.IConfigUtil";

		public Stub() {
			// Registering under the descriptor lets queryLocalInterface in the same process return
			// this object directly.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.calnolor.aidl.IConfigUtil");
				return true;
			case 1:
				// Throws SecurityException if the parcel does not start with the matching
				// interface token.
				data.enforceInterface("com.calnolor.aidl.IConfigUtil");
				String _arg0 = data.readString();
				String _result = queryConfig(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Codes other than 1 and INTERFACE_TRANSACTION go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IConfigUtil {
			private IBinder remote;

			Proxy(IBinder remote) {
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
					data.writeInterfaceToken("com.calnolor.aidl.IConfigUtil");
					data.writeString(key);
					remote.transact(1, data, reply, 0);
					// Reads must mirror onTransact's writes: the exception header first, then the
					// result string.
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
