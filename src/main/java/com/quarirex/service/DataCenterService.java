/*
 * Android service that holds the current login answer in a static field, so any code can read it
 * without binding, and registers itself as a pushed-message listener when the system creates it.
 */
package com.quarirex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.phone.datacenter.entity.UserLoginACK;
import com.quarirex.receivemsglistener.ReceiveMsgManager;

/**
 * 数据中心服务：保存登录应答，注册推送消息监听
 */
public class DataCenterService extends Service {
	/** 当前登录应答，未登录时为null */
	public static UserLoginACK ack;
	public boolean isNeedLogin = true;

	@Override
	public void onCreate() {
		super.onCreate();
		ReceiveMsgManager.registerReceiveMsgListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means clients cannot bind to this service; it can only be started.
		return null;
	}
}
