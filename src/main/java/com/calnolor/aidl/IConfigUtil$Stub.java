package com.calnolor.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side: unmarshals calls and dispatches them to the queryConfig implementation.
 */
public abstract class IConfigUtil$Stub extends Binder implements IConfigUtil {
	private static final String DESCRIPTOR = "com.calnolor.aidl.IConfigUtil";

	public IConfigUtil$Stub() {
		// Registers this object under the descriptor so same-process callers can get it directly.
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
		// Binder's INTERFACE_TRANSACTION code; answers with the descriptor so clients can check
		// the interface name.
		case 1598968902:
			reply.writeString("com.calnolor.aidl.IConfigUtil");
			return true;
		case 1:
			// Write order must mirror the proxy: token, key string, then no-exception marker, then
			// result string.
			data.enforceInterface("com.calnolor.aidl.IConfigUtil");
			String _arg0 = data.readString();
			String _result = queryConfig(_arg0);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
