/*
 * Stand-in for the maker's data-centre library: one push message, its type and JSON content.
 */
package com.phone.datacenter.msgdistribute;

public class MsgInfo {
	public int msgType;
	public String content;

	public MsgInfo(int msgType, String content) {
		this.msgType = msgType;
		this.content = content;
	}
}
