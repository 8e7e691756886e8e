/*
 * Confirms a group-buy order. It reads the product, quantity, address and receiver from the launch
 * Intent extras and shows them for editing. It loads community addresses into a radio group,
 * checks the input, posts the order, then opens TuanPayActivity with a one-item list. onCreate
 * wires views and listeners, calls setupView to fill them, then starts the asynchronous community
 * load that fills mList and the radio buttons. Each radio button's id is its index in mList, which
 * is how a selection maps back to an address, and a RESULT_OK from the payment screen closes this
 * screen as well.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.CommunityAddrBean;
import com.quarirex.fmm.entity.TuanPayBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.google.gson.Gson;
import com.phone.datacenter.aidl.HttpParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 团购-确认订单
 */
public class TuanOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that the launching screen fills; onCreate reads each one, and any absent
     * string extra arrives as null.
     */
    public static final String KEY_ORDER_NO = "order_no";	//订单编号
    public static final String KEY_PRODUCT_ID = "product_id";	//商品编号
    public static final String KEY_PRODUCT_IMG = "product_img";	//商品资源
    public static final String KEY_PRODUCT_NAME = "product_name";	//商品名称
    public static final String KEY_PRODUCT_PRICE = "product_price";	//商品价格
    public static final String KEY_COUNT = "count";	//团购数量
    public static final String KEY_ADDRESS_ID = "address_id";	//小区地址ID
    public static final String KEY_ADDRESS_DETAIL = "address_detail";	//小区地址详细
    public static final String KEY_RECEIVE_NAME = "receive_name";	//收货名称
    public static final String KEY_RECEIVE_MOBILE = "receive_mobile";	//收货电话号码
    
    private String mOrderNo;
    private String mProductId;
    private String mProductImg;
    private String mProductName;
    /**
     * onCreate overwrites this default with the extra, so it becomes null when KEY_PRODUCT_PRICE
     * is missing.
     */
    private String mProductPrice = "0";
    /**
     * Quantity kept at 1 or more; the +/- buttons keep it within 1..10000 and the dialog resets
     * zero or below to 1.
     */
    private int mCurCount = 1;
    private String mAddressId;
    private String mAddressDetail;
    private String mReceiveName;
    private String mReceiveMobile;
	private TextView tvOrderNum;
	private ImageView ivComm;
	private TextView tvCommName;
	private TextView tvPrice;
	private TextView tvCount;
	private RadioGroup mRadioGroup;
	private TextView tvDetailAddr;
	private EditText etDetailAddr;
	private CheckBox cboxOtherAddr;
	private EditText etOtherAddr;
	private EditText etReciver;
	private EditText etContactNum;
    private View vAddr1;
    private View vAddr2;
    
    private Gson gson = new Gson();
	/**
	 * Community addresses in server order; the RadioButton with id i stands for mList.get(i).
	 */
	List<CommunityAddrBean.CommunityBean> mList = new ArrayList<CommunityAddrBean.CommunityBean>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		
		initTitleBar(R.string.order_confirm);
		
		mOrderNo = getIntent().getStringExtra(KEY_ORDER_NO);
		mProductId = getIntent().getStringExtra(KEY_PRODUCT_ID);
		mProductImg = getIntent().getStringExtra(KEY_PRODUCT_IMG);
		mProductName = getIntent().getStringExtra(KEY_PRODUCT_NAME);
		mProductPrice = getIntent().getStringExtra(KEY_PRODUCT_PRICE);
		mCurCount = getIntent().getIntExtra(KEY_COUNT, 1);
		mAddressId = getIntent().getStringExtra(KEY_ADDRESS_ID);
		mAddressDetail = getIntent().getStringExtra(KEY_ADDRESS_DETAIL);
		mReceiveName = getIntent().getStringExtra(KEY_RECEIVE_NAME);
		mReceiveMobile = getIntent().getStringExtra(KEY_RECEIVE_MOBILE);
		
		tvOrderNum = (TextView) findViewById(R.id.order_num_tv);
		ivComm = (ImageView) findViewById(R.id.comm_iv);
		tvCommName = (TextView) findViewById(R.id.name_tv);
		tvPrice = (TextView) findViewById(R.id.price_tv);
		tvCount = (TextView) findViewById(R.id.count_tv);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		tvDetailAddr = (TextView) findViewById(R.id.detail_addr_tv);
		etDetailAddr = (EditText) findViewById(R.id.detail_addr_et);
		cboxOtherAddr = (CheckBox) findViewById(R.id.other_addr_cbox);
		etOtherAddr = (EditText) findViewById(R.id.other_addr_et);
		etReciver = (EditText) findViewById(R.id.receiver_et);
		etContactNum = (EditText) findViewById(R.id.contact_num_et);
		tvCount.setText(String.valueOf(mCurCount));
		vAddr1 = findViewById(R.id.addr1);
		vAddr2 = findViewById(R.id.addr2);
		
		findViewById(R.id.sub_tv).setOnClickListener(this);
		findViewById(R.id.add_tv).setOnClickListener(this);
		findViewById(R.id.go_on_tuan_tv).setOnClickListener(this);
		findViewById(R.id.order_confirm_tv).setOnClickListener(this);
		tvCount.setOnClickListener(this);
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck() reports checkedId -1, and this range test ignores it along with any
				// id not backed by mList.
				if (checkedId > -1 && checkedId < mList.size()) {
					CommunityAddrBean.CommunityBean item = mList.get(checkedId);
					tvDetailAddr.setText(item.addressDesc);
					tvDetailAddr.setVisibility(View.VISIBLE);
					// Picking a community shows its description, empties the typed detail and
					// unchecks "other address", so only one address mode is active.
					etDetailAddr.setText("");
					cboxOtherAddr.setChecked(false);
				}
			}
		});
		cboxOtherAddr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking "other address" swaps the community panel (vAddr1) for the free-form
				// panel (vAddr2). It clears the radio selection, which the radio listener ignores
				// as id -1.
				if (isChecked) {
					vAddr1.setVisibility(View.GONE);
					vAddr2.setVisibility(View.VISIBLE);
					mRadioGroup.clearCheck();
					cboxOtherAddr.setChecked(true);
					etOtherAddr.requestFocus();
				} else {
					vAddr1.setVisibility(View.VISIBLE);
					vAddr2.setVisibility(View.GONE);
				}
			}
		});
		
		// setupView runs before the community list arrives, so no radio button is selected at this
		// point.
		setupView();
		getCommunityData();
	}
	
	private void setupView() {
		if (!TextUtils.isEmpty(mOrderNo)) {
			tvOrderNum.setText(getString(R.string.order_num_v, mOrderNo));
		}
		if (!TextUtils.isEmpty(mProductImg)) {
			BitmapCacheManager.getInstance(context).displayImage(mProductImg, ivComm);
		}
		tvCommName.setText(mProductName);
		tvPrice.setText(getString(R.string.yuan, mProductPrice));
		tvCount.setText(String.valueOf(mCurCount));
		// An existing order with no address id used a free-form address, so it is restored into
		// the other-address field. Checking the box then switches panels through the listener.
		if (TextUtils.isEmpty(mAddressId) && !TextUtils.isEmpty(mOrderNo)) {
			etOtherAddr.setText(mAddressDetail);
			mRadioGroup.clearCheck();
			cboxOtherAddr.setChecked(true);
		} else {
			// In community mode the saved detail goes into the detail field with the cursor at its
			// end. The community description stays hidden until a radio button is picked.
			tvDetailAddr.setVisibility(View.GONE);
			etDetailAddr.setText(mAddressDetail);
			if (!TextUtils.isEmpty(mAddressDetail)) {
				etDetailAddr.setSelection(mAddressDetail.length());
			}
		}
		etReciver.setText(mReceiveName);
		etContactNum.setText(mReceiveMobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_tv:
			// Never goes below 1; for example, at 2 one tap shows 1 and further taps do nothing.
			if (mCurCount > 1) {
				tvCount.setText(String.valueOf(--mCurCount));
			}
			break;

		case R.id.count_tv:
			showTuanNumDialog();
			break;
			
		case R.id.add_tv:
			// Stops at 10000; at 9999 one tap gives 10000 and later taps are ignored.
			if (mCurCount < 10000) {
				tvCount.setText(String.valueOf(++mCurCount));
			}
			break;
			
		case R.id.go_on_tuan_tv:
			// Returns RESULT_OK to the caller without placing an order, so the caller can go back
			// to choosing products.
			setResult(RESULT_OK);
			finish();
			break;
			
		case R.id.order_confirm_tv:
			orderConfirm();
			break;
		}
	}
	
	private void showTuanNumDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		final EditText edit = (EditText) view.findViewById(R.id.dialog_edit);
		// The four-character limit and the digit-only key listener keep typed quantities within
		// 0..9999.
		InputFilter[] filters = {new InputFilter.LengthFilter(4)};
		edit.setFilters(filters);
		edit.setHint(R.string.tuan_num_hint);
		edit.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}
		});
		edit.setText(String.valueOf(mCurCount));
        
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(view)
				.create();
		
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurCount = ContextUtil.toInt(edit.getText().toString());
				// A result of zero or below, such as "0" or "0000", becomes 1, matching the
				// minimum of the minus button.
				if (mCurCount <= 0) {
					mCurCount = 1;
				}
				tvCount.setText(String.valueOf(mCurCount));
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void getCommunityData() {
		// The callback parses the reply with Gson. A retCode of "0" builds the radio buttons, and
		// any other code shows the server message. Null data and parse errors end silently with
		// nothing added.
		NetWorkManager.getInstance().getCommunityAddr(1, 100, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (data != null) {
					try {
						CommunityAddrBean bean = gson.fromJson(new String(data), CommunityAddrBean.class);
						if (bean != null) {
							if ("0".equals(bean.retCode)) {
								setCommunityAddress(bean.data);
							} else {
								ToastUtils.showLong(context, bean.message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Clears mList and refills it, then appends one inflated RadioButton per entry to the group.
	 */
	private void setCommunityAddress(List<CommunityAddrBean.CommunityBean> list) {
		if (list != null) {
			mList.clear();
			mList.addAll(list);
			for (int i = 0; i < list.size(); i++) {
				CommunityAddrBean.CommunityBean bean = list.get(i);
				RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_radio_button, null);
				// The id equals the list index, which both the radio listener and orderConfirm use
				// to look up the community in mList.
				rb.setId(i);
				rb.setText(bean.address);
				mRadioGroup.addView(rb);
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: address detail, receiver
	 * name, then mobile. Only then is the request sent.
	 */
	private void orderConfirm() {
		String detailAddr1 = tvDetailAddr.getText().toString();
		String detailAddr2;
		if (cboxOtherAddr.isChecked()) {
			detailAddr1 = "";	//其它地址不带小区地址
			detailAddr2 = etOtherAddr.getText().toString();
			if (TextUtils.isEmpty(detailAddr2)) {
				ToastUtils.showLong(context, R.string.entry_detail_addr);
				return;
			}
		} else {
			// Community mode also needs typed detail even when no community is selected.
			detailAddr2 = etDetailAddr.getText().toString();
			if (TextUtils.isEmpty(detailAddr2)) {
				ToastUtils.showLong(context, R.string.entry_xq_detail_addr);
				return;
			}
		}
		String receiveName = etReciver.getText().toString();
		if (TextUtils.isEmpty(receiveName)) {
			ToastUtils.showLong(context, R.string.entry_receiver_name);
			return;
		}
		String receiveMobile = etContactNum.getText().toString();
		if (TextUtils.isEmpty(receiveMobile)) {
			ToastUtils.showLong(context, R.string.entry_receiver_mobile);
			return;
		}
		// An empty number and an invalid number show the same prompt.
		if (!ValidationUtils.isMobileNO(receiveMobile)) {
			ToastUtils.showLong(context, R.string.entry_receiver_mobile);
			return;
		}
		
		List<HttpParam> params = new ArrayList<HttpParam>();
		if (!TextUtils.isEmpty(mOrderNo)) {	//如果当前已有订单，则使用此参数
			params.add(new HttpParam("orderNo", mOrderNo));
		}
		params.add(new HttpParam("productQuantity", String.valueOf(mCurCount)));	//购买数量
		params.add(new HttpParam("productPrice", mProductPrice));	//商品价格
		if (!cboxOtherAddr.isChecked()) {
			// addressid is sent only when a radio button in range is checked. Community mode with
			// no selection sends the detail without an id.
			int index = mRadioGroup.getCheckedRadioButtonId();
			if (index >= 0 && mList.size() > index) {
				CommunityAddrBean.CommunityBean item = mList.get(index);
				params.add(new HttpParam("addressid", item.id));	//地址ID
			}
		}
		// The community description is placed before the typed detail, e.g. "Block A" + "Room 3"
		// gives "Block ARoom 3"; in other-address mode detailAddr1 is empty.
		params.add(new HttpParam("addressDetail", detailAddr1 + detailAddr2));	//详细地址
		params.add(new HttpParam("receiveName", receiveName));	//收货人姓名
		params.add(new HttpParam("receiveMobile", receiveMobile));	//收货人电话
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));	//用户ID
		params.add(new HttpParam("productId", mProductId));	//商品ID
		
		CommonHelper.showProgress(TuanOrderConfirmActivity.this,
				R.string.order_confirming);
		NetWorkManager.getInstance().orderConfirm(params, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// The progress dialog is closed first so that it goes away on success, on a server
				// error and on a parse failure alike.
				CommonHelper.closeProgress();
				
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						if ("0".equals(retCode)) {
							// A new order takes its number from the reply's "data" field, and an
							// existing order keeps its own. The number is stored so later
							// confirmations reuse it.
							if (TextUtils.isEmpty(mOrderNo)) {
								mOrderNo = jo.optString("data");
							}
							List<TuanPayBean> list = new ArrayList<TuanPayBean>();
							TuanPayBean bean = new TuanPayBean();
							bean.orderNo = mOrderNo;
							bean.productImg = mProductImg;
							bean.productName = mProductName;
							// The price string is converted for the payment bean while the request
							// sent the raw string.
							bean.productPrice = ContextUtil.toFloat(mProductPrice);
							bean.productQuantity = mCurCount;
							bean.productId = mProductId;
							list.add(bean);
							Intent intent = new Intent(context, TuanPayActivity.class);
							intent.putExtra("data", (Serializable)list);
							// Request code 0 is not checked on return; only the result code
							// matters.
							startActivityForResult(intent, 0);
						} else {
							ToastUtils.showLong(context, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful payment closes the confirmation screen too, so the user does not come back
		// to an order that has already been paid.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

}
