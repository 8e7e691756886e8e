/*
 * Handles messages of the other-device-login type. It clears the service's isNeedLogin flag, then
 * rebroadcasts the raw content as ACTION_PUSH_MSG with "type" and "content" extras. No
 * notification is shown.
 */
package com.quarirex.receivemsglistener;

import android.content.Intent;

import com.quarirex.service.DataCenterService;
import com.quarirex.utils.Constant;
import com.phone.datacenter.msgdistribute.MsgInfo;
import com.phone.datacenter.utils.DataCenterLog;

public class ReceiveOfflineMsgListener extends BaseReceiveMsgListener {

	public ReceiveOfflineMsgListener(DataCenterService context) {
		super(context, Constant.TYPE_OTHER_DEVICE_LOGIN);
	}

	@Override
	public void receive(MsgInfo msg) {
		DataCenterLog.i(
				TAG,
				"**********************offline msg start***********************");
		// Unlike the message-center listener, this does not require DataCenterService.ack.
		if (null == msg || null == context)
			return;
		// The flag is cleared before the broadcast, so receivers already see the updated value.
		context.isNeedLogin=false;
		DataCenterLog.i(TAG, "msg:" + msg.content);
		Intent intent = new Intent(Constant.ACTION_PUSH_MSG);
		intent.putExtra("type", Constant.TYPE_OTHER_DEVICE_LOGIN);
		intent.putExtra("content", msg.content);
		context.sendBroadcast(intent);
	}
}
