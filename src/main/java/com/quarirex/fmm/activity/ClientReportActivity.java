/*
 * Collects a client filing for one property. The screen shows the property and the broker, and
 * lets the broker pick an expected visit time from wheels limited to the protection period. It
 * also gathers a client name, a phone number split across seven boxes around a fixed masked
 * middle, and a remark. Submitting validates the fields and asks the server whether that number
 * can be filed for the property; only on a zero retCode is the full record sent, and the screen
 * closes on success. The phone boxes' listeners share the builder and count fields to move focus
 * and to enable the submit button.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.NumericWheelAdapter;
import com.quarirex.fmm.adapter.StringWheelAdapter;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.OnWheelChangedListener;
import com.quarirex.utils.ToastUtils;
import com.quarirex.view.WheelView;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*******************************************************************************
 * 客户报备
 * 
 ******************************************************************************/
public class ClientReportActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reused by the picker: first walked forward to label future days, then reset in the OK
	 * handler to build the chosen date.
	 */
	private Calendar calendar;
	private WheelView wvDay;
	private WheelView wvHour;
	private WheelView wvMin;

	/**
	 * Mirrors the text typed into the phone boxes; its length decides whether submit is enabled
	 * and which character a delete removes.
	 */
	private StringBuilder builder;
	EditText clientName, clientMobile, clientMobile1, clientMobile2,
			clientMobile3, clientMobile4, clientMobile5, clientMobile6, remark;
	TextView brokerName, brokerMobile, housesName, welcomeTime, tvProtectTime;

	Button submitBtn;

	String baseid, clientNames, clientMobiles, clientMobiles1, clientMobiles2,
			clientMobiles3, clientMobiles4, clientMobiles5, clientMobiles6,
			welcomeTimes, remarks, customerphoneno;

	/**
	 * Number of days in the protection period, taken from the launching intent; it sets how many
	 * days the day wheel offers and fills the protect-time text.
	 */
	private int notarrivaltime = DEFAULT; // 保护时间
	/**
	 * 用于记录删除
	 */
	int count = 0;

	/**
	 * 格式化2位数字字符串
	 */
	private static final String FORMAT = "%02d";

	/**
	 * 默认保护时间
	 */
	private static final int DEFAULT = 2;

	/**
	 * 当前时间
	 */
	int curYear, curMonth, curDay, curHour, curMin, maxMonth, maxDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_report);
		initTitleBar(R.string.client_filing);
		initView();
		Intent baseIntent = getIntent();
		baseid = baseIntent.getStringExtra("id");
		String name = baseIntent.getStringExtra("name");
		notarrivaltime = baseIntent.getIntExtra("notarrivaltime", DEFAULT);
		// A missing extra or a value of zero or below falls back to DEFAULT, so the day wheel then
		// offers today and tomorrow.
		if (notarrivaltime <= 0) {
			notarrivaltime = DEFAULT;
		}
		housesName.setText(name);
		brokerName.setText(mAck.nickName);
		brokerMobile.setText(mAck.mobileNo);
		tvProtectTime.setText(getString(R.string.submit_protect_time,
				notarrivaltime));
	}

	/**
	 * Builds and shows the visit-time dialog and returns its inflated view; the chosen time is
	 * written into welcomeTime only when OK is pressed.
	 */
	private View showDatePicker() {
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.wheel_date_picker, null);

		Button okBtn = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.dialog_cancel_btn);

		calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		curHour = calendar.get(Calendar.HOUR_OF_DAY);
		curMin = calendar.get(Calendar.MINUTE);

		// The day wheel holds notarrivaltime entries, or one when it is 1: today, tomorrow, then
		// month/day labels. With 4 the labels are today, tomorrow and the dates two and three days
		// ahead, since calendar is first moved to tomorrow and then advanced once per extra day.
		List<String> days = new ArrayList<String>();
		days.add(getString(R.string.today));
		if (notarrivaltime > 1) {
			days.add(getString(R.string.tomorrow));
		}
		// 获取明天时间
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < notarrivaltime - 2; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			maxMonth = calendar.get(Calendar.MONTH) + 1;
			maxDay = calendar.get(Calendar.DAY_OF_MONTH);
			days.add(getString(R.string.date_v, maxMonth, maxDay));
		}

		wvDay = (WheelView) dialogView.findViewById(R.id.day);
		final StringWheelAdapter dayWheelAdapter = new StringWheelAdapter(this,
				days);
		wvDay.setViewAdapter(dayWheelAdapter);

		final List<String> hours = new ArrayList<String>();
		// 获取小时
		for (int n = curHour; n < 24; n++) {
			hours.add(String.format(FORMAT, n));
		}

		wvHour = (WheelView) dialogView.findViewById(R.id.min);
		final StringWheelAdapter curHourAdapter = new StringWheelAdapter(this,
				hours);
		wvHour.setViewAdapter(curHourAdapter);

		// Full 0-23 adapter for any later day, where the wheel index equals the hour.
		final NumericWheelAdapter hour24Adapter = new NumericWheelAdapter(this,
				0, 23, FORMAT);
		hour24Adapter.setLabel(getString(R.string.dian));

		// Swaps the hour adapter as the day changes: back on today the wheel resets to its first,
		// current hour; on a later day it starts at curHour within the full range.
		wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int index = wheel.getCurrentItem();
				if (index == 0) {
					wvHour.setViewAdapter(curHourAdapter);
					wvHour.setCurrentItem(0);
				} else {
					wvHour.setViewAdapter(hour24Adapter);
					wvHour.setCurrentItem(curHour);
				}

			}
		});

		wvMin = (WheelView) dialogView.findViewById(R.id.sec);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59,
				FORMAT);
		minAdapter.setLabel(getString(R.string.fen));
		wvMin.setViewAdapter(minAdapter);

		wvDay.setVisibleItems(7);
		wvMin.setVisibleItems(7);
		wvHour.setVisibleItems(7);
		wvDay.setCurrentItem(0);
		// 今天的小时列表从当前小时开始
		wvHour.setCurrentItem(0);
		// Minutes always offer 0 to 59, starting on the current minute.
		wvMin.setCurrentItem(curMin);

		final AlertDialog datePickerDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// Day offset is the wheel index added to now, so index 2 gives the day after
				// tomorrow; the month is zero-padded but the day of month is not, giving text like
				// year-03-7 17:05.
				calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem());
				sb.append(calendar.get(Calendar.YEAR)).append("-")
						.append(String.format(FORMAT,
								calendar.get(Calendar.MONTH) + 1))
						.append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
						.append(" ");
				// Fewer than 24 items means today's trimmed list is active, so the index is mapped
				// through hours; when curHour is 0 the list has 24 items, but then index and hour
				// coincide anyway.
				if (wvHour.getViewAdapter().getItemsCount() < 24) {
					// 今天，只有当前小时之后的时间
					sb.append(hours.get(wvHour.getCurrentItem()));
				} else {
					// 已经过跨天，选择的时间直接使用
					sb.append(String.format(FORMAT, wvHour.getCurrentItem()));
				}
				sb.append(":");
				sb.append(String.format(FORMAT, wvMin.getCurrentItem()));

				welcomeTime.setText(sb.toString());
				datePickerDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
		return dialogView;
	}

	/**
	 * Sends the full filing with status 1 and the welcomeTime text as arrival time; a retCode of 0
	 * closes the screen, any other shows the server message, and a null response does nothing.
	 */
	protected void savePutonRecords(String customerphoneno) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		params.add(new HttpParam("customerphoneno", customerphoneno));
		params.add(new HttpParam("customername", clientNames));
		params.add(new HttpParam("status", String.valueOf(1))); // 未带看
		params.add(new HttpParam("arrivaltime", welcomeTime.getText()
				.toString()));
		params.add(new HttpParam("description", remarks));
		params.add(new HttpParam("baseid", baseid));
		NetWorkManager.getInstance().savePutonRecords(params,
				new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						if (data != null) {
							try {
								// A body that is not valid JSON lands in the catch and shows the
								// failure toast.
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if ("0".equals(retCode)) {
									ToastUtils.showLong(context,
											R.string.submit_apply_succees);
									finish();
								} else {
									ToastUtils.showLong(context, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showLong(context,
										R.string.submit_apply_fail);
							}
						}
					}
				});
	}

	/**
	 * Reads every field into the string fields that savePutonRecords later uses. It then validates
	 * in the order name, phone, time and remark, and shows the first failure as a toast. After
	 * that it asks the server to check the number before saving.
	 */
	private void checkPutonRecords() {
		clientNames = clientName.getText().toString();
		remarks = remark.getText().toString();
		welcomeTimes = welcomeTime.getText().toString();
		clientMobiles = clientMobile.getText().toString();
		clientMobiles1 = clientMobile1.getText().toString();
		clientMobiles2 = clientMobile2.getText().toString();
		clientMobiles3 = clientMobile3.getText().toString();
		clientMobiles4 = clientMobile4.getText().toString();
		clientMobiles5 = clientMobile5.getText().toString();
		clientMobiles6 = clientMobile6.getText().toString();
		// The number is the first three boxes, four literal asterisks, then the last four boxes;
		// with all boxes empty it is just the asterisks, which the second check rejects.
		final String customerphoneno = new StringBuilder()
				.append(clientMobiles).append(clientMobiles1)
				.append(clientMobiles2).append("****")
				.append(clientMobiles3).append(clientMobiles4)
				.append(clientMobiles5).append(clientMobiles6).toString();

		if (TextUtils.isEmpty(clientNames)) {
			ToastUtils.showShort(context, R.string.entry_client_name);
		} else if (TextUtils.isEmpty(customerphoneno)
				|| "****".equals(customerphoneno)) {
			ToastUtils.showShort(context, R.string.entry_phone_num);
		} else if (TextUtils.isEmpty(welcomeTimes)) {
			ToastUtils.showShort(context, R.string.entry_welcome_time);
		} else if (TextUtils.isEmpty(remarks)) {
			ToastUtils.showShort(context, R.string.entry_remark);
		} else {
			// This progress dialog is closed in the callback before any result handling, even when
			// data is null.
			CommonHelper.showProgress(this, R.string.sending);
			List<HttpParam> params = new ArrayList<HttpParam>();
			params.add(new HttpParam("customerphoneno", customerphoneno));
			params.add(new HttpParam("baseid", baseid));
			NetWorkManager.getInstance().checkPutonRecords(params,
					new NetResult() {
						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							CommonHelper.closeProgress();
							if (data != null) {
								try {
									JSONObject jo = new JSONObject(new String(
											data));
									String retCode = jo.optString("retCode");
									String message = jo.optString("message");
									if ("0".equals(retCode)) {
										// Only a zero retCode moves on to saving, passing the same
										// composed number.
										savePutonRecords(customerphoneno);
									} else {
										ToastUtils.showLong(context, message);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtils.showLong(context,
											R.string.submit_apply_fail);
								}
							}
						}
					});
		}
	}

	private void initView() {
		brokerMobile = (TextView) findViewById(R.id.broker_mobile_tv);
		brokerName = (TextView) findViewById(R.id.broker_name_tv);
		housesName = (TextView) findViewById(R.id.houses_name_tv);
		welcomeTime = (TextView) findViewById(R.id.welcome_time_tv);
		clientName = (EditText) findViewById(R.id.client_name_et);
		clientMobile = (EditText) findViewById(R.id.client_mobile_et);
		clientMobile1 = (EditText) findViewById(R.id.client_mobile_et1);
		clientMobile2 = (EditText) findViewById(R.id.client_mobile_et2);
		clientMobile3 = (EditText) findViewById(R.id.client_mobile_et3);
		clientMobile4 = (EditText) findViewById(R.id.client_mobile_et4);
		clientMobile5 = (EditText) findViewById(R.id.client_mobile_et5);
		clientMobile6 = (EditText) findViewById(R.id.client_mobile_et6);
		tvProtectTime = (TextView) findViewById(R.id.protect_time_tv);
		remark = (EditText) findViewById(R.id.remark_et);

		submitBtn = (Button) findViewById(R.id.submit_btn);

		welcomeTime.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Listeners for these seven boxes share builder, count and etMobiles, and each can move
		// focus to a neighbouring box.
		final int[] etIds = { R.id.client_mobile_et, R.id.client_mobile_et1,
				R.id.client_mobile_et2, R.id.client_mobile_et3,
				R.id.client_mobile_et4, R.id.client_mobile_et5,
				R.id.client_mobile_et6 };
		builder = new StringBuilder();

		// Reset so the pairing of delete events starts fresh.
		count = 0;

		final EditText[] etMobiles = new EditText[etIds.length];
		for (int i = 0; i < etIds.length; i++) {
			etMobiles[i] = (EditText) findViewById(etIds[i]);

			etMobiles[i].addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only non-empty text counts. The text is appended while builder has room,
					// then focus jumps to the next box and stays put on the last. Submit is
					// enabled only when builder holds exactly seven characters.
					if (!TextUtils.isEmpty(s.toString())) {
						if (builder.length() < etIds.length) {
							builder.append(s.toString());
							for (int i = 0; i < etMobiles.length; i++) {
								if (etMobiles[i].isFocused()) {
									if (i != etMobiles.length - 1) {
										etMobiles[i].clearFocus();
										etMobiles[i + 1].requestFocus();
									}
									break;
								}
							}
						}
						if (builder.length() == etMobiles.length) {
							submitBtn.setEnabled(true);
						} else {
							submitBtn.setEnabled(false);
						}
					}
				}
			});

			etMobiles[i].setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only delete keys are counted; any other key is left to the box.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						count++;
					} else {
						return false;
					}

					// 框架会分发2次的
					if (count >= 2) {
						count = 0;
					} else {
						return false;
					}

					// Scanning from the last box, the focused box's index removes the builder
					// character at that position if one exists, then focus moves to the previous
					// box unless it is the first.
					for (int i = etMobiles.length - 1; i >= 0; i--) {
						if (etMobiles[i].isFocused()) {
							if (i < builder.length()) {
								builder.deleteCharAt(i);
							}
							if (i != 0) {
								etMobiles[i].clearFocus();
								etMobiles[i - 1].requestFocus();
							}
							break;
						}

					}
					if (builder.length() == etMobiles.length) {
						submitBtn.setEnabled(true);
					} else {
						submitBtn.setEnabled(false);
					}
					// Returning false lets the EditText still perform its own deletion.
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the time text opens the picker; the submit button starts the check-then-save
		// sequence.
		switch (v.getId()) {
		case R.id.welcome_time_tv:
			showDatePicker();
			break;
		case R.id.submit_btn:
			checkPutonRecords();
			break;
		default:
			break;
		}
	}
}
