/*
 * Stand-in for the maker's data-centre library: a listener for the push messages of one type.
 */
package com.phone.datacenter.msgdistribute;

public abstract class ReceiveMessageListener {
	public final int msgType;

	public ReceiveMessageListener(int msgType) {
		this.msgType = msgType;
	}

	public abstract void receive(MsgInfo msg);
}
