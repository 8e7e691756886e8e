/*
 * Handles message-center pushes. Each one is parsed into a MsgInfoDetail, a new-message broadcast
 * is sent, and a notification is shown titled with the category name for its message type.
 * Categories come from MsgUtil.categoryInfo when loaded. Otherwise they are fetched for the
 * current user's sn and used only inside the callback, without being stored, so each message
 * fetches them again while the cache stays null.
 */
package com.quarirex.receivemsglistener;

import android.content.Intent;
import android.util.Log;

import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.entity.MsgInfoDetail;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.fmm.entity.WearnSetsInfo;
import com.quarirex.networkmanager.HttpResultParser;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.Constant;
import com.quarirex.utils.MsgUtil;
import com.phone.datacenter.msgdistribute.MsgInfo;
import com.phone.datacenter.utils.DataCenterLog;

public class ReceiveMsgCenterListener extends BaseReceiveMsgListener {

	public ReceiveMsgCenterListener(DataCenterService context) {
		super(context, Constant.TYPE_MSG_CENTER);
	}


	@Override
	public void receive(MsgInfo msg) {
		DataCenterLog.i(
				TAG,
				"**********************msg center start***********************");
		// The message is dropped silently unless the service and its static ack are both present.
		if (null == msg || null == context || null == DataCenterService.ack)
			return;
		final MsgInfoDetail detail=new MsgInfoDetail();
		HttpResultParser.paserMsgInfoDetail(detail, msg.content);
		// The broadcast is sent even if parsing left the detail's fields unset.
		context.sendBroadcast(new Intent(
				Constant.ACTION_HAS_NEW_MSG));
		if (MsgUtil.categoryInfo == null) {

			NetWorkManager.getInstance().queryWearningCatagory(
					UserBean.getInstance().sn, new NetResult() {

						@Override
						public void onResult(int reqId, int reNet, byte[] result) {
							// A null response produces no notification. This callback runs on the
							// main thread through NetResult.
							if (result != null) {
								WearnSetsInfo categoryInfo = HttpResultParser
										.paserWearningCategory(new String(result));
								Log.d("taxi",
										"datacenterService里的类型分类为：" + categoryInfo.data);
								sendNitification(Constant.TYPE_MSG_CENTER, MsgUtil.getMsgCategoryName(
										detail.msgType, categoryInfo),
										detail.msgContent, MainActivity.class);
							}
						}
					});
		} else {
			sendNitification(Constant.TYPE_MSG_CENTER, MsgUtil.getMsgCategoryName(detail.msgType,
					MsgUtil.categoryInfo), detail.msgContent,
					MainActivity.class);
		}
	}
}
