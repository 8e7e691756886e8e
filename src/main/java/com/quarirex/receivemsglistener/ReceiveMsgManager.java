/*
 * Registers one listener for message-center messages and one for other-device-login messages with
 * the shared MsgDistribute. Both listeners are bound to the given service.
 */
package com.quarirex.receivemsglistener;

import com.quarirex.service.DataCenterService;
import com.phone.datacenter.msgdistribute.MsgDistribute;

public class ReceiveMsgManager {

	/**
	 * 注册所有消息监听器
	 * 
	 * @param context
	 */
	public static void registerReceiveMsgListener(DataCenterService context) {
		// 消息中心消息
		MsgDistribute.getInstance().registerMsgListen(
				new ReceiveMsgCenterListener(context));
		// 离线消息
		MsgDistribute.getInstance().registerMsgListen(
				new ReceiveOfflineMsgListener(context));
	}
}
