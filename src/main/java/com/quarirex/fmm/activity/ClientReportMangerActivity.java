/*
 * Lists the signed-in user's client filings. onCreate starts one request for the first page of up
 * to 100 records and builds the adapter over the shared mList; the request callback then refills
 * mList and refreshes the list. Each row shows the property, client, phone, submit time and
 * remark. It also shows a status line whose text and colour depend on the record status and on the
 * days left before its protection date.
 */
package com.quarirex.fmm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.ClientReportBean;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报单管理
 */
public class ClientReportMangerActivity extends BaseActivity {
	private ListView listview;
	private List<ClientReportBean> mList = new ArrayList<ClientReportBean>();
	private CommonAdapter<ClientReportBean> mAdapter;
	/**
	 * Stays 1 in this screen, so each response replaces the list contents instead of appending.
	 */
	private int mCurPage = 1;
	private PageBean mPageBean;
	private boolean isLoading = false;
	private Gson gson = new Gson();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_manger_report);
		initTitleBar(R.string.client_filing);
		this.listview = (ListView) findViewById(R.id.listview);
		// The callback calls mAdapter, so it depends on initAdapter having run before the response
		// arrives.
		initData();
		initAdapter();
		listview.setAdapter(mAdapter);

	}

	private void initData() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		params.add(new HttpParam("pageSize", String.valueOf(100)));
		params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
		CommonHelper.showProgress(this, R.string.isLoading);
		NetWorkManager.getInstance().getPutonRecordsList(params,
				new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						isLoading = false;
						CommonHelper.closeProgress();
						if (data != null) {
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								// Page info is parsed before retCode is checked, so it is set even
								// for error responses.
								mPageBean = gson.fromJson(jo.optString("page"),
										PageBean.class);
								if ("0".equals(retCode)) {
									List<ClientReportBean> tempList = gson
											.fromJson(
													jo.optString("data"),
													new TypeToken<List<ClientReportBean>>() {
													}.getType());

									if (mCurPage == 1) {
										mList.clear();
									}
									if (tempList != null) {
										mList.addAll(tempList);
									}
									mAdapter.notifyDataSetChanged();
								} else {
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

	private void initAdapter() {
		mAdapter = new CommonAdapter<ClientReportBean>(context, mList,
				R.layout.item_client_manger_repost) {

			@Override
			public void convert(ViewHolder holder, ClientReportBean item) {
				holder.setTextView(R.id.house_tv, item.basename);
				holder.setTextView(R.id.client_tv, item.customername);
				holder.setTextView(R.id.phone_tv, item.customerphoneno);
				// Shows the first 16 characters of createtime; a shorter value would throw here.
				holder.setTextView(R.id.submit_time_tv,
						item.createtime.substring(0, 16));
				holder.setTextView(R.id.description, item.description);

				// Dates are parsed at day precision, so a protection date three days after the
				// current date gives 3 days left; a value that fails to parse leaves its variable
				// at 0.
				double currentTime = 0, protectTime = 0;
				try {
					currentTime = dateFormat.parse(item.currentTime).getTime();
					protectTime = dateFormat.parse(item.protecttime).getTime();

				} catch (ParseException e) {
					e.printStackTrace();
				}
				long residueTime = (long) Math
						.ceil((protectTime - currentTime) / (1000 * 60 * 60 * 24));

				// Statuses 1 and 2 show the remaining days in red, and 3 and 4 show the expired
				// text in grey; any other status sets nothing here.
				switch (item.status) {
				case 1:
					holder.setTextView(R.id.proctect_time,
							getString(R.string.unvisited, residueTime));
					holder.getTextView(R.id.proctect_time).setTextColor(
							Color.rgb(0xff, 0x00, 0x00));
					break;

				case 2:
					holder.setTextView(R.id.proctect_time,
							getString(R.string.visited, residueTime));
					holder.getTextView(R.id.proctect_time).setTextColor(
							Color.rgb(0xff, 0x00, 0x00));
					break;

				case 3:
				case 4:
					holder.setTextView(R.id.proctect_time, R.string.Expired);
					holder.getTextView(R.id.proctect_time).setTextColor(
							Color.rgb(0x68, 0x68, 0x68));
					break;
				}

			}

		};

	}
}
