/*
 * Turns INetResult callbacks into calls on the main thread. onNetResult packs the request id,
 * network result code and response bytes into message 111 on a Handler bound to the main looper.
 * That handler then calls the subclass's onResult and logs the body as text.
 */
package com.quarirex.networkmanager;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.phone.datacenter.aidl.INetResult;
import com.phone.datacenter.utils.DataCenterLog;

public abstract class NetResult {

	public INetResult result = new INetResult() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onNetResult(int reqId, int reNet, byte[] resData)
				throws RemoteException {
			// arg1 carries reqId and arg2 carries reNet, and handleMessage unpacks them in that
			// order.
			uiHandler.obtainMessage(111, reqId, reNet, resData).sendToTarget();
		}

	};

	public abstract void onResult(int reqId, int reNet, byte[] resData);

	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 111:
				byte[] resData = (byte[]) msg.obj;
				onResult(msg.arg1, msg.arg2, resData);
				// onResult has already run even when the body is null. Only the logging is
				// skipped.
				if(resData!=null){
				DataCenterLog.i("Http_request", "Http_request callback:"+new String(resData));
				}
				break;
			default:
				break;
			}
		}
	};

}
