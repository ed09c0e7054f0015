package com.calnolor.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contract shared by the local stub and the remote proxy; transaction code 1 carries queryConfig.
 */
public interface IConfigUtil extends IInterface {
	public String queryConfig(String key) throws RemoteException;

}
