/*
 * Stand-in for the maker's data-centre library: hands each push message to the listener
 * registered for its type. The push connection itself is the maker's service and is not rebuilt;
 * whatever delivers a message calls distribute().
 */
package com.phone.datacenter.msgdistribute;

import android.util.SparseArray;

public class MsgDistribute {
	private static final MsgDistribute instance = new MsgDistribute();
	private final SparseArray<ReceiveMessageListener> listeners = new SparseArray<ReceiveMessageListener>();

	public static MsgDistribute getInstance() {
		return instance;
	}

	public void registerMsgListen(ReceiveMessageListener listener) {
		listeners.put(listener.msgType, listener);
	}

	public void distribute(MsgInfo msg) {
		ReceiveMessageListener listener = listeners.get(msg.msgType);
		if (listener != null) {
			listener.receive(msg);
		}
	}
}
