/*
 * Collects a phone number for password recovery and sends it to NetWorkManager.verifyMobile with
 * the string "1" as the second argument. A "0" retCode opens ValidationActivity with the number in
 * the "phone" extra and finishes this screen. Any other reply shows a toast instead. A progress
 * dialog from CommonHelper covers the request and is closed in the callback and again in
 * onDestroy.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {

	private Button btnNextStep;
	private EditText edtPhoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initTitleBar();
		edtPhoneNum=(EditText)findViewById(R.id.phone_num_edt);
		btnNextStep=(Button)findViewById(R.id.next_step_btn);
		btnNextStep.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				nextStep();
			}
			
		});
		
	}

	private void nextStep() {
		// Final because the network callback captures it to pass on to ValidationActivity.
		final String phone=edtPhoneNum.getText().toString();
		// TextUtils.isEmpty only rejects null or "", so whitespace-only input is still sent.
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showShort(this, R.string.entry_phone_num);
		}else{
			CommonHelper.showProgress(this, R.string.sending);
			NetWorkManager.getInstance().verifyMobile(phone, "1", new NetResult(){
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// Closed before any branch, so the dialog goes away on success, server error,
					// bad JSON or null data alike.
					CommonHelper.closeProgress();
					if(data!=null){
						try {
							JSONObject obj=new JSONObject(new String(data));
							String resCode=obj.getString("retCode");
							// A reply without retCode makes getString throw, and it ends in the
							// request_error toast below.
							if("0".equals(resCode)){
								Intent intent=new Intent(ForgetPwdActivity.this,ValidationActivity.class);
								intent.putExtra("phone", phone);
								startActivity(intent);
								// Finishing here keeps this screen off the back stack, so going
								// back from ValidationActivity skips it.
								ForgetPwdActivity.this.finish();
							}else{
								// Shows the server's own text, and a missing "message" key also
								// falls into the catch.
								String msg=obj.getString("message");
								ToastUtils.showLong(ForgetPwdActivity.this, msg);
							}
						} catch (JSONException e) {
							ToastUtils.showLong(ForgetPwdActivity.this, R.string.request_error);
						}
					}else{
						ToastUtils.showLong(ForgetPwdActivity.this, R.string.request_error);
					}
					
				}
				
			});
			
		}
		
		
	}
	/**
	 * 初始化顶部标题栏
	 */
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(R.string.forgot_pwd);
		View back = findViewById(R.id.left_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the activity is destroyed while a request is still pending.
		CommonHelper.closeProgress();
		super.onDestroy();
	}
}
