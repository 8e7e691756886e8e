/*
 * Base for message listeners keyed by message type, holding the DataCenterService used as the
 * Context. sendNitification posts a notification with the app icon, a sound from a raw resource
 * and auto-cancel, and tapping it opens the given activity. If the stored auto-login flag is
 * false, tapping opens LoginActivity instead.
 */
package com.quarirex.receivemsglistener;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.Constant;
import com.quarirex.utils.TagDefine;
import com.phone.datacenter.msgdistribute.ReceiveMessageListener;

/**
 * 接收消息基类
 * 
 */
public abstract class BaseReceiveMsgListener extends ReceiveMessageListener {

	public static final String TAG = "BaseReceiveMsgListener";
	/**
	 * When this is null, sendNitification does nothing.
	 */
	public DataCenterService context = null;

	public BaseReceiveMsgListener(DataCenterService context, int msgType) {
		super(msgType);
		this.context = context;
	}

	public void sendNitification(int id, String title, String content,Class<?> cls) {
		if (context != null) {
			// The flag defaults to false, so a missing setting sends the user to the login screen.
			boolean bAutoLogin = ConfigurationData.readSpDataBoolean(context,
					TagDefine.IFAUTOLOGIN, false);
			Log.i(TAG, "sendNitification()========>"+String.valueOf(bAutoLogin));
			Class<?> activityClass =   cls ;
			if(!bAutoLogin){
				activityClass=LoginActivity.class;
			}
			NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.ic_logo)
			        .setContentTitle(title)
			        .setContentText(content);
			mBuilder.setTicker(content);
			mBuilder.setNumber(1);
			Uri notification;
			notification = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.warningtheme);
			mBuilder.setSound(notification);
			mBuilder.setAutoCancel(true);
			// notify(id) replaces any earlier notification with the same id. The PendingIntent
			// always uses request code 0 with FLAG_UPDATE_CURRENT, so a newer intent for the same
			// activity overwrites the extras of an earlier one.
			Intent notifyIntent = new Intent(context,activityClass);
			// Only message-center notifications carry this extra, which tells the opened activity
			// to go to the message center.
			if(Constant.TYPE_MSG_CENTER==id){
				notifyIntent.putExtra(Constant.KEY_TO_MSG_CENTER, true);
			}
			// Creates the PendingIntent
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			//将此PendingIntent与通知关联起来
			mBuilder.setContentIntent(resultPendingIntent);
			// Gets an instance of the NotificationManager service
			NotificationManager mNotificationManager = (NotificationManager) context
			        .getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotificationManager.notify(id, mBuilder.build());
		}
		
	}
}
