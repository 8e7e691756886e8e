/*
 * Shows a form for recording a sale or lease deal on one house, then sends it to the server. The
 * house id, name and reward ratio come from the launching intent. Two text watchers keep the
 * fields in step: area times unit price fills the deal total, and the total times the ratio fills
 * the reward label. submit() checks the required fields in screen order, builds the request
 * parameters and calls addOrUpdateDealRecord; the activity closes only when the server answers
 * with retCode "0".
 */
package com.quarirex.fmm.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HouseTradeActivity extends BaseActivity{
	/**
	 * Sent as "baseid" with every deal record; it is read from the "id" extra and never changed
	 * afterwards.
	 */
	private String mHouseId = null;
	private EditText etHouseNum,etArea,etDealUnit,etDealTotal,etCommission;
	private EditText etDateYear,etDateMonth,etDateDay,etClientName,etContactNumber;
	private EditText etHouseTypeShi,etHouseTypeTing,etHouseTypeWei,etDirection;
	private RadioGroup rgLease,rgMortgage;
	private Button btnSubmit;
	private TextView tvHouseName,tvReward;
	/**
	 * Reward percentage from the "ratio" extra, parsed anew on each total change rather than once.
	 */
	private String mRatio = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_trade);
		initTitleBar(R.string.trade);
		String name = getIntent().getStringExtra("name");
		mHouseId = getIntent().getStringExtra("id");
		mRatio = getIntent().getStringExtra("ratio");
		initView(name);
	}

	private void initView(String name) {
		tvHouseName = (TextView)findViewById(R.id.house_name_tv);
		tvHouseName.setText(name);
		etHouseNum = (EditText)findViewById(R.id.house_number_et);
		etArea = (EditText)findViewById(R.id.area_et);
		etArea.addTextChangedListener(areaUnitWatcher);
		etDealUnit = (EditText)findViewById(R.id.deal_unit_et);
		etDealUnit.addTextChangedListener(areaUnitWatcher);
		etDealTotal = (EditText)findViewById(R.id.deal_total_et);
		etDealTotal.addTextChangedListener(totalWatcher);
		etCommission = (EditText)findViewById(R.id.commission_et);
		etDateYear = (EditText)findViewById(R.id.year_et);
		etDateMonth = (EditText)findViewById(R.id.month_et);
		etDateDay = (EditText)findViewById(R.id.day_et);
		rgLease = (RadioGroup)findViewById(R.id.lease_status_rg);
		etClientName = (EditText)findViewById(R.id.client_name_et);
		etContactNumber = (EditText)findViewById(R.id.contact_number_et);
		etHouseTypeShi = (EditText)findViewById(R.id.shi_et);
		etHouseTypeTing = (EditText)findViewById(R.id.ting_et);
		etHouseTypeWei = (EditText)findViewById(R.id.wei_et);
		rgMortgage = (RadioGroup)findViewById(R.id.mortgage_rg);
		etDirection = (EditText)findViewById(R.id.direction_et);
		tvReward = (TextView)findViewById(R.id.extra_reward_tv);
		tvReward.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvReward.getPaint().setAntiAlias(true);
		btnSubmit = (Button)findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	/**
	 * Registered on both the area and the unit price fields, so editing either one recomputes the
	 * total.
	 */
	TextWatcher areaUnitWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String area = etArea.getText().toString();
			String unit = etDealUnit.getText().toString();
			// Nothing happens until both fields hold text. When one is cleared, the last computed
			// total stays. An edit to area or price overwrites a total the user typed in.
			if(!TextUtils.isEmpty(area) && !TextUtils.isEmpty(unit)){
				double areaNum = ContextUtil.toDouble(area);
				double unitNum = ContextUtil.toDouble(unit);
				double total = areaNum*unitNum;
				// Setting the total here fires totalWatcher in turn, so the reward always
				// follows an area or price edit.
				etDealTotal.setText(ContextUtil.getXiaoshu2String(total));
			}
		}
	};
	
	/**
	 * Recomputes the reward label whenever the deal total changes, including when areaUnitWatcher
	 * fills the total in.
	 */
	TextWatcher totalWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			double total = ContextUtil.toDouble(s.toString());
			double ratio = ContextUtil.toDouble(mRatio);
			// The ratio is a percentage of the total: a total of 1,790,000 with ratio 1.5 gives
			// 17,900 / 100 × 1.5 = 26,850.
			double reward = (total/100)*ratio;
			tvReward.setText(ContextUtil.getXiaoshu2String(reward));
		}
	};

	/**
	 * Each required field is checked in screen order. The first empty or invalid one shows its
	 * hint toast and returns before any request is sent, so a partly built params list is simply
	 * dropped.
	 */
	private void submit() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("baseid",mHouseId));
		params.add(new HttpParam("userid",String.valueOf(mAck.userId)));
		String floornum = etHouseNum.getText().toString();
		if(TextUtils.isEmpty(floornum)){
			ToastUtils.showLong(context, R.string.house_num_hint1);
			return;
		}
		params.add(new HttpParam("floornum",floornum));
		String acreage = etArea.getText().toString();
		if(TextUtils.isEmpty(acreage)){
			ToastUtils.showLong(context, R.string.house_area_hint);
			return;
		}
		params.add(new HttpParam("acreage",acreage));
		String dealprice = etDealUnit.getText().toString();
		if(TextUtils.isEmpty(dealprice)){
			ToastUtils.showLong(context, R.string.house_dealprice_hint);
			return;
		}
		params.add(new HttpParam("dealprice",dealprice));
		
		// The total is checked on its own because the user may type it directly; it is not
		// recomputed from area and price here.
		String dealtotal = etDealTotal.getText().toString();
		if(TextUtils.isEmpty(dealtotal)){
			ToastUtils.showLong(context, R.string.house_dealtotal_hint);
			return;
		}
		params.add(new HttpParam("dealtotal",dealtotal));
		// The commission is optional and is sent even when empty, as are room, office, wei and
		// orientations below.
		String linebouns = etCommission.getText().toString();
		params.add(new HttpParam("linebouns",linebouns));

		String dateYear = etDateYear.getText().toString();
		String dateMonth = etDateMonth.getText().toString();
		String dateDay = etDateDay.getText().toString();
		if(TextUtils.isEmpty(dateDay) || TextUtils.isEmpty(dateMonth) || TextUtils.isEmpty(dateYear)){
			ToastUtils.showLong(context, R.string.house_dealtime_hint);
			return;
		}
		// Only month and day are padded to two digits. The empty case was rejected above, so this
		// only adds a zero to one digit: month "3" and day "7" become "03" and "07", sent as
		// year-03-07. The year goes out exactly as typed.
		if(dateMonth.length() <= 1){
			dateMonth = "0"+dateMonth;
		}
		if(dateDay.length() <= 1){
			dateDay = "0"+dateDay;
		}
		params.add(new HttpParam("dealtime",new StringBuilder(dateYear).append("-").append(dateMonth).append("-").append(dateDay).toString()));
		
		String saletype = "";
		// Any state other than lease_rb checked, including no selection, is sent as "2".
		if(rgLease.getCheckedRadioButtonId() == R.id.lease_rb){
			saletype = "1";
		}else{
			saletype = "2";
		}
		params.add(new HttpParam("saletype",saletype));
		
		String customername = etClientName.getText().toString();
		if(TextUtils.isEmpty(customername)){
			ToastUtils.showLong(context, R.string.house_customername_hint);
			return;
		}
		params.add(new HttpParam("customername",customername));
		String customerphone = etContactNumber.getText().toString();
		if(TextUtils.isEmpty(customerphone)){
			ToastUtils.showLong(context, R.string.house_customerphone_hint);
			return;
		}
		// The number is first checked for emptiness, so an empty entry shows the missing-phone
		// hint rather than the invalid-number one.
		if(!ValidationUtils.isMobileNO(customerphone)){
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
			return;
		}
		params.add(new HttpParam("customerphone",customerphone));
		String houseTypeShi = etHouseTypeShi.getText().toString();
		params.add(new HttpParam("room",houseTypeShi));
		String houseTypeTing = etHouseTypeTing.getText().toString();
		params.add(new HttpParam("office",houseTypeTing));
		String houseTypeWei = etHouseTypeWei.getText().toString();
		params.add(new HttpParam("wei",houseTypeWei));
		
		String mortgage = "";
		// As with saletype, only yes_rb maps to "1"; no selection counts as "2".
		if(rgMortgage.getCheckedRadioButtonId() == R.id.yes_rb){
			mortgage = "1";
		}else{
			mortgage = "2";
		}
		params.add(new HttpParam("mortgage",mortgage));
		
		String orientations = etDirection.getText().toString();
		params.add(new HttpParam("orientations",orientations));
		// The bonus is the reward text computed by totalWatcher, not recalculated here.
		String bonus = tvReward.getText().toString();
		params.add(new HttpParam("bonus",bonus));
		CommonHelper.showProgress(this, R.string.sending);
		NetWorkManager.getInstance().addOrUpdateDealRecord(params, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				// A null response only closes the progress dialog; the form stays open with no
				// message. Unparsable JSON also says that sending failed.
				if(data != null){
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						// retCode and message are read with optString, so a missing retCode counts
						// as failure and a missing message shows an empty toast.
						if("0".equals(retCode)){
							ToastUtils.showLong(context, R.string.send_success);
							finish();
						}else{
							ToastUtils.showLong(context, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showLong(context, R.string.send_fail);
					}
				}
			}
		});
	}

}
