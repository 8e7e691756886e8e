/*
 * Lets the user refer a new client by name and mobile number, and shows the clients already
 * referred. onCreate binds two lists and then starts two independent requests. qryReferralUser
 * fills the referral list, and initData loads mMsgBean, which the title-bar help button needs
 * before it can open a web page. The phone number can be typed or taken from a contact chosen in
 * the system contacts picker; onActivityResult reads that choice through getContactPhone as a
 * "number,name" string. A successful submit clears the form and repeats qryReferralUser so the new
 * client shows up.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.ProfitBeans;
import com.quarirex.fmm.entity.ProfitBeans.ProfitBean;
import com.quarirex.fmm.entity.ReferralUserBeans;
import com.quarirex.fmm.entity.ReferralUserBeans.ReferralUserBean;
import com.quarirex.fmm.entity.ReferralsMsgBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsClientActivity extends BaseActivity implements OnClickListener {
	
	private ListView lvReferralUser, lvProfit;
	private CommonAdapter<ReferralUserBean> mReferralAdapter;
	private CommonAdapter<ProfitBean> mProfitAdapter;
	private Gson gson = new Gson();
	private List<ReferralUserBean> mReferralUsers = new ArrayList<ReferralUserBean>();
	private List<ProfitBean> mProfits =new ArrayList<ProfitBeans.ProfitBean>();
	private EditText etPhone, etName;
	/**
	 * Null until initData succeeds; the help button ignores taps until then.
	 */
	private ReferralsMsgBean mMsgBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referrals_client);
		
		initTitleBar(R.string.referral_user);
		Button btnRight = (Button) findViewById(R.id.right_btn);
		btnRight.setBackgroundResource(R.drawable.bg_referals_help);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		lvReferralUser = (ListView) findViewById(R.id.info_lv);
		lvProfit = (ListView) findViewById(R.id.profit_lv);
		etName = (EditText) findViewById(R.id.name_et);
		etPhone = (EditText) findViewById(R.id.phone_et);
		findViewById(R.id.contacts_iv).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		initAdapter();
		lvReferralUser.setAdapter(mReferralAdapter);
		lvProfit.setAdapter(mProfitAdapter);
		qryReferralUser();
		initData();
	}
	
	private void initData() {
		// getString throws when "data" is absent. In that case mMsgBean keeps its previous value
		// and the failure is only logged.
		NetWorkManager.getInstance().queryRefreralUserMsg("zjkh", new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (null != data) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						mMsgBean = gson.fromJson(jo.getString("data"), ReferralsMsgBean.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void initAdapter() {
		mReferralAdapter = new CommonAdapter<ReferralUserBean>(context, mReferralUsers, R.layout.item_referral_user) {
			@Override
			public void convert(ViewHolder holder, ReferralUserBean item) {
				// indexOf finds the row's position from the bean using equals; the first row shows
				// 1.
				int index = mReferralUsers.indexOf(item);
				// A referral without a customerid is shown as unregistered.
				holder.setTextView(R.id.status_tv, TextUtils.isEmpty(item.customerid) ? R.string.unregister : R.string.registered);
				holder.setTextView(R.id.info_tv, getString(R.string.referral_info_v, index+1, item.customername, item.phoneno));
				holder.setTextView(R.id.time_tv, getString(R.string.referral_time, item.createtime));
			}
		};
		
		mProfitAdapter = new CommonAdapter<ProfitBeans.ProfitBean>(context, mProfits, R.layout.item_profit) {
			@Override
			public void convert(ViewHolder holder, ProfitBean item) {
				// The profit line formats the position from indexOf as it is, together with date,
				// award, name and phone.
				int index = mProfits.indexOf(item);
				holder.setTextView(R.id.tv, getString(R.string.profit_v, index, item.date, item.award, item.name, item.phoneNo));
			}
		};
	}
	
	private void qryReferralUser() {
		NetWorkManager.getInstance().qryReferralUser(mAck.userId, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (null != data) {
					try {
						// The whole body maps onto ReferralUserBeans. Any other retCode leaves the
						// list unchanged, and catching Exception also covers Gson parse errors.
						ReferralUserBeans beans = gson.fromJson(new String(data), ReferralUserBeans.class);
						if ("0".equals(beans.retCode)) {
							refreshUserInfo(beans.data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void refreshUserInfo(List<ReferralUserBean> list) {
		if (null != list && list.size() >= 0) {
			// Rows are replaced, not merged, each time a list arrives.
			mReferralUsers.clear();
			mReferralUsers.addAll(list);
			mReferralAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshProfit(List<ProfitBean> list) {
		if (null != list && list.size() >= 0) {
			mProfits.clear();
			mProfits.addAll(list);
			mProfitAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.contacts_iv:
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// onActivityResult reacts to any RESULT_OK without checking request code 1; this is
			// the only activity started for a result here.
			startActivityForResult(intent, 1);
			break;
		case R.id.confirm_btn:
			submit();
			break;
		case R.id.right_btn:
			if(mMsgBean!=null){
				// Reuses the intent variable declared in the contacts case, since the cases of a
				// switch share one scope.
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.definition_referral));
				intent.putExtra("url", mMsgBean.webSite);
				intent.putExtra("content", mMsgBean.des);
				startActivity(intent);
			}
			break;
		}
	}
	
	private void submit() {
		String name = etName.getText().toString();
		String phone = etPhone.getText().toString();
		// Both fields must be non-empty before the phone number is checked at all.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
			ToastUtils.showLong(context, R.string.perfect_referral_client_info);
		} else {
			if (phone.contains("+86")) {
				// replace removes every "+86", so a number entered with the country code goes to
				// isMobileNO without it.
				phone = phone.replace("+86", "");
			}
			if(!ValidationUtils.isMobileNO(phone)){
				ToastUtils.showLong(context, R.string.entry_correct_phone_num);
			}else {
				// Progress is shown only after the input passes the local checks, and the callback
				// closes it on every response, including a null one.
				CommonHelper.showProgress(this, R.string.sending);
				NetWorkManager.getInstance().saveReferralUser(mAck.userId, phone, name, new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if(null != data){
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if("0".equals(retCode)){
									ToastUtils.showLong(context, R.string.send_success);
									// Fields are cleared before the list reloads, so the new
									// referral appears under an empty form.
									etName.setText(null);
									etPhone.setText(null);
									qryReferralUser();
								}else{
									ToastUtils.showLong(context, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			try {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String info = getContactPhone(cursor);
				// info has the form "number,name", and the number loses its spaces. A contact with
				// neither part gives ",", which splits into no elements. The indexing then throws,
				// and the catch leaves both fields unchanged.
				String phoneNum = info.split(",")[0].replace(" ", "");
				String phoneName = info.split(",")[1];
				etName.setText(phoneName);
				etPhone.setText(phoneNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 得到手机通讯录联系人信息
	 */
	private String getContactPhone(Cursor cursor) {
		// HAS_PHONE_NUMBER comes from the picked contact row. A value of zero skips the phone
		// lookup, and the result is just ",".
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int hasPhoneNumber = cursor.getInt(phoneColumn);
		String phoneResult = "";
		String phoneName = "";
		if (hasPhoneNumber > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				for (; !phones.isAfterLast(); phones.moveToNext()) {
					int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					// The name is overwritten on each row, so the last row's display name is
					// returned even when that row is not a mobile number.
					phoneName = phones.getString(nameIndex);
					switch (phone_type) {
					// When there are several mobile numbers the last one wins; other types are
					// ignored.
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;
					default:
						break;
					}
				}
			}
			// Only this phone cursor is closed here; the picked-contact cursor came from
			// managedQuery and is left to the activity.
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		// For example, one mobile and one home number give "mobile,name". A contact with no mobile
		// number gives an empty number part before the comma.
		return phoneResult + "," + phoneName;
	}
}
