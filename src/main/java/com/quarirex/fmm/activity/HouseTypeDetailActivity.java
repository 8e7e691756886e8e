/*
 * Shows one house type from a serialized bean passed in the intent and offers four actions: open
 * its pictures, follow or unfollow it, call a house manager, and book a viewing. mAttentionId
 * holds the follow state. A non-empty value means followed, and it is the id that cancelAttention
 * needs. An add that succeeds stores the id sent back by the server; a cancel that succeeds clears
 * it. Calling uses the manager list from "phone_nos" when it has entries and falls back to the
 * single "phone_no" extra otherwise. Login is required before following or booking.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HouseDetailBean;
import com.quarirex.fmm.entity.HouseDetailBean.ManagerBean;
import com.quarirex.fmm.entity.HouseTypeBean;
import com.quarirex.fmm.entity.PicBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseTypeDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvDesc,tvPrice,tvStructure,tvFitment,tvDfRate,tvDirection;
	private ImageView ivAttention,ivImg;
	private HouseTypeBean mBean;
	private String id;
	/**
	 * Passed in when the house is already followed; updated only by the follow callbacks in
	 * updateHouseAttention.
	 */
	private String mAttentionId = null;
	private String mHousePhoneNo;
	/**
	 * These bean objects come from the intent and are reused each time the dialog opens, so their
	 * checked flags must be reset on dismiss.
	 */
	private List<ManagerBean> mHousePhoneNos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_type_detail);
		id = getIntent().getStringExtra("id");
		mBean = (HouseTypeBean)getIntent().getSerializableExtra("bean");
		mAttentionId = getIntent().getStringExtra("attention_id");
		mHousePhoneNo = getIntent().getStringExtra("phone_no");
		mHousePhoneNos = (List<HouseDetailBean.ManagerBean>)getIntent().getSerializableExtra("phone_nos");
		initView();
		// initView must run first because setupView writes into the views it binds.
		setupView();
	}

	private void initView() {
		initTitleBar(R.string.house_type);
		tvDesc = (TextView)findViewById(R.id.desc_tv);
		tvPrice = (TextView)findViewById(R.id.price_tv);
		tvStructure = (TextView)findViewById(R.id.structure_tv);
		ivAttention = (ImageView)findViewById(R.id.attention_iv);
		tvFitment = (TextView)findViewById(R.id.fitment_tv);
		tvDfRate = (TextView)findViewById(R.id.dfrate_tv);
		tvDirection = (TextView)findViewById(R.id.direction_tv);
		ivImg = (ImageView)findViewById(R.id.iv_pic);
		// Only the followed icon is set here; otherwise the layout's own image is left in place.
		if(!TextUtils.isEmpty(mAttentionId)){
			ivAttention.setImageResource(R.drawable.iv_collect_press);
		}
		findViewById(R.id.attention_ll).setOnClickListener(this);
		findViewById(R.id.telephone_ll).setOnClickListener(this);
		findViewById(R.id.reservation_ll).setOnClickListener(this);
		findViewById(R.id.iv_pic).setOnClickListener(this);
	}
	
	/**
	 * 设置view
	 */
	private void setupView() {
		if(mBean != null){
			// This replaces the house_type title set in initView with the bean's own name.
			initTitleBar(mBean.name);
			tvDesc.setText(mBean.layoutdesc);
			tvPrice.setText(new StringBuilder(String.valueOf(mBean.price)).append(mBean.priceunit).toString());
			tvStructure.setText(new StringBuilder(String.valueOf(mBean.makeup)).append(" ").append(mBean.acreage).toString());
			tvFitment.setText(getString(R.string.fitment_v, mBean.fixturename));
			String rate = "";
			// The rate gets a percent sign only when it lacks one: "35" shows as "35%" and "35%"
			// stays as it is. An empty rate shows the label with a blank value.
			if(!TextUtils.isEmpty(mBean.roomrate)){
				if(!mBean.roomrate.contains("%")){
					rate = new StringBuilder(mBean.roomrate).append("%").toString();
				}else{
					rate = mBean.roomrate;
				}
			}
			tvDfRate.setText(getString(R.string.dfrate_v,rate));
			tvDirection.setText(getString(R.string.direction_v,mBean.orientations));
			
			String url = "";
			if(!TextUtils.isEmpty(mBean.image)){
				String[] urls = mBean.image.split(",");
				// A value made only of commas splits into an empty array, so the length check
				// keeps url empty and the default image is shown.
				if(urls.length > 0){
					url = urls[0];
				}
			}
			if(!TextUtils.isEmpty(url)){
				DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_image_bg).build();
				BitmapCacheManager.getInstance(this).displayImage(url, ivImg, option);
			}else{
				ivImg.setImageResource(R.drawable.default_image_bg);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic: {
			List<PicBean> pics = new ArrayList<PicBean>();
			if(mBean != null && !TextUtils.isEmpty(mBean.image)){
				// Unlike setupView, which shows only the first URL, the gallery gets one PicBean
				// per comma-separated URL, each with an empty typename.
				if(mBean.image.contains(",")){
					String[] urls = mBean.image.split(",");
					for(String url : urls){
						PicBean pb = new PicBean();
						pb.typename = "";
						pb.image = url;
						pics.add(pb);
					}
				}else{
					PicBean pb = new PicBean();
					pb.typename = "";
					pb.image = mBean.image;
					pics.add(pb);
				}
			}
			Intent it = new Intent(context, HousePictureActivity.class);
			// The gallery is still opened when there are no pictures, just without the "data"
			// extra.
			if(!pics.isEmpty()){
				it.putExtra("data", (Serializable)pics);
			}
			startActivity(it);
			break;
		}
		case R.id.attention_ll://关注
			updateHouseAttention();
			break;
		case R.id.telephone_ll:
			showTelephoneDialog(mHousePhoneNos);
			break;
		case R.id.reservation_ll:
			// Booking sends the house type id extra; users who are not logged in go to the login
			// screen instead.
			if(!App.isLogin){
				startActivity(new Intent(context, LoginActivity.class));
			}else{
				Intent it = new Intent(context,ReservationLookHouseActivity.class);
				it.putExtra("id", id);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	private void updateHouseAttention() {
		if(!App.isLogin){
			startActivity(new Intent(context, LoginActivity.class));
		}else{
			// A fast repeated tap returns before the progress dialog opens, so no second request
			// is sent.
			if (ContextUtil.isFastClick()) {
				return;
			}
			CommonHelper.showProgress(this, R.string.sending);
			if(TextUtils.isEmpty(mAttentionId)){
				// With no attention id, the house is not followed yet, so this adds a follow. The
				// "data" field of a successful reply becomes the id used to cancel it later.
				NetWorkManager.getInstance().addAttention(mAck.userId, 1, id, new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if(data != null){
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if("0".equals(retCode)){
									mAttentionId = jo.optString("data");
									ivAttention.setImageResource(R.drawable.iv_collect_press);
								}else{
									ToastUtils.showLong(context, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showLong(context, R.string.request_error);
							}
						}
					}
				});
			}else{
				// A null reply in either callback only closes the progress dialog, leaving both
				// the icon and mAttentionId unchanged.
				NetWorkManager.getInstance().cancelAttention(mAttentionId, new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if(data != null){
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if("0".equals(retCode)){
									ivAttention.setImageResource(R.drawable.iv_collect_normal);
									mAttentionId = null;
								}else{
									ToastUtils.showLong(context, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showLong(context, R.string.request_error);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * 拨打电话提示
	 * @param phoneNum
	 */
	private void showTelephoneDialog(final String phoneNum){
		// An empty number shows no dialog at all, so the phone tap does nothing.
		if(TextUtils.isEmpty(phoneNum)){
			return;
		}
		CommonHelper.showMsgDialog(this, phoneNum, getString(R.string.call), null,new CommonHelper.OnDialogMsgClickListener() {
			@Override
			public void onConfirmClick(Dialog dialog) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phoneNum);
				intent.setData(data);
				startActivity(intent);
				dialog.dismiss();
			}
			
			@Override
			public void onCancelClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}
	private void showTelephoneDialog(final List<ManagerBean> list){
		// A null or empty manager list falls back to the single-number dialog.
		if(list == null || list.size() <= 0){
			showTelephoneDialog(mHousePhoneNo);
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_telephone_lv, null);
		ListView lv = (ListView)view.findViewById(R.id.listview);
		final CommonAdapter<ManagerBean> adapter = new CommonAdapter<ManagerBean>(context,list,R.layout.item_telephone) {

			@Override
			public void convert(ViewHolder holder, ManagerBean item) {
				holder.setTextView(R.id.phone_num_tv, item.phoneno);
				holder.setTextView(R.id.name_tv, item.managername);
				if(item.checked){
					holder.getView(R.id.layout).setBackgroundResource(R.drawable.theme_drawable);
					holder.getTextView(R.id.phone_num_tv).setTextColor(Color.WHITE);
					holder.getTextView(R.id.name_tv).setTextColor(Color.WHITE);
				}else{
					holder.getView(R.id.layout).setBackgroundResource(R.drawable.dialog_bg);
					holder.getTextView(R.id.phone_num_tv).setTextColor(Color.BLACK);
					holder.getTextView(R.id.name_tv).setTextColor(Color.BLACK);
				}
			}
		};
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag before setting the tapped one keeps at most one manager
				// selected, and the adapter repaints that row in the theme colours.
				for(ManagerBean bean : list){
					bean.checked = false;
				}
				list.get(position).checked = true;
				adapter.notifyDataSetChanged();
			}
		});
		lv.setAdapter(adapter);
		final Dialog telephoneDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
		// Resetting the flags here means each opening starts with nothing selected. This runs
		// after the OK button has read the selection, because that handler dismisses the dialog
		// last.
		telephoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				for(ManagerBean item : list){
					item.checked = false;
				}
			}
		});
		view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = null;
				// The first checked manager is dialled; with none selected, OK just closes the
				// dialog.
				for(ManagerBean item : list){
					if(item.checked){
						phoneNum = item.phoneno;
						break;
					}
				}
				if(!TextUtils.isEmpty(phoneNum)){
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phoneNum);
					intent.setData(data);
					startActivity(intent);
				}
				telephoneDialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telephoneDialog.dismiss();
			}
		});
		telephoneDialog.show();
	}
}
