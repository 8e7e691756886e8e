package com.quarirex.receivemsglistener;

import android.content.Intent;

import com.quarirex.service.DataCenterService;
import com.phone.datacenter.msgdistribute.MsgInfo;
import com.phone.datacenter.utils.DataCenterLog;

public class ReceiveOfflineMsgListener extends BaseReceiveMsgListener {

	public ReceiveOfflineMsgListener(DataCenterService context) {
		super(context, 1);
	}

	@Override
	public void receive(MsgInfo msg) {
		DataCenterLog.i(
				"BaseReceiveMsgListener",
				"**********************offline msg start***********************");
		if (null == msg || null == context)
			return;
		context.isNeedLogin=false;
		DataCenterLog.i("BaseReceiveMsgListener", "msg:" + msg.content);
		Intent intent = new Intent("FMM_action_push_msg");
		intent.putExtra("type", 1);
		intent.putExtra("content", msg.content);
		context.sendBroadcast(intent);
	}
}
