/*
 * Stand-in for the maker's data-centre library: the callback that receives a request's reply
 * bytes (null on failure).
 */
package com.phone.datacenter.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface INetResult extends IInterface {
	void onNetResult(int reqId, int reNet, byte[] resData) throws RemoteException;
}
