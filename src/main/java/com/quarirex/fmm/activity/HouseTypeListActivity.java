/*
 * Shows one property's house layouts as a paged list. The property id comes from the launching
 * intent. initData fetches page mCurPage through NetWorkManager.queryLayouts and parses the JSON
 * reply. Page 1 replaces the contents of mLists and later pages are appended to it. The adapter
 * renders each HouseTypeBean as a row with an image and colored markers. When the list goes idle
 * at its last row, onScrollStateChanged advances mCurPage and calls initData again, and failed
 * pages roll the counter back. Tapping a row opens HouseTypeDetailActivity with the contact extras
 * and the tapped bean.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HouseDetailBean;
import com.quarirex.fmm.entity.HouseTypeBean;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.AutoNextLineLinearlayout;
import com.quarirex.view.MListView;
import com.quarirex.view.MarkerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Title: HouseTypeListActivity.java
 * @Description: 布局列表页面
 */
public class HouseTypeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private MListView mListView;
	private CommonAdapter<HouseTypeBean> mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and appended in place, so
	 * notifyDataSetChanged is enough for the list to see new rows.
	 */
	private List<HouseTypeBean> mLists;

	/**
	 * Paging info from the last successful reply; while null, onScrollStateChanged never requests
	 * another page.
	 */
	private PageBean mPageBean;
	private static final int PAGE_SIZE = 10;
	private Gson gson;

	private String title;
	private String id;
	private String mHousePhoneNo; // 房源联系方式
	private List<HouseDetailBean.ManagerBean> mHousePhoneNos; // 房源联系方式
	/**
	 * Marker colors are picked by marker index modulo 11, so the 13th marker (i = 12) uses
	 * house_mark2.
	 */
	private int[] colorIds = new int[] { R.color.house_mark1,
			R.color.house_mark2, R.color.house_mark3, R.color.house_mark4,
			R.color.house_mark5, R.color.house_mark6, R.color.house_mark7,
			R.color.house_mark8, R.color.house_mark9, R.color.house_mark10,
			R.color.house_mark11, };

	private String mAttentionId = null;

	/**
	 * Set while a request is in flight so initData and the scroll handler never start a second
	 * one.
	 */
	private boolean isLoading = false;
	/**
	 * Page number starting at 1; it is advanced before a request and stepped back when that
	 * request fails.
	 */
	private int mCurPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id"); // 楼盘id
		mAttentionId = getIntent().getStringExtra("attention_id");
		mHousePhoneNo = getIntent().getStringExtra("phone_no");
		// Unchecked cast of the "phone_nos" extra; getSerializableExtra gives null when the extra
		// is absent.
		mHousePhoneNos = (List<HouseDetailBean.ManagerBean>) getIntent()
				.getSerializableExtra("phone_nos");

		gson = new Gson();
		mLists = new ArrayList<HouseTypeBean>();

		initTitleBar(title);
		mListView = (MListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setEmpty(R.string.dont_have_data);
		initAdapter();
		mListView.setAdapter(mAdapter);
		// Runs after setAdapter so the first page's notifyDataSetChanged reaches an adapter
		// already attached to the list.
		initData();
	}

	private void initAdapter() {
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_image_bg).build();

		mAdapter = new CommonAdapter<HouseTypeBean>(this.context, mLists,
				R.layout.layout_house_type) {

			@Override
			public void convert(ViewHolder helper, HouseTypeBean item) {
				helper.setTextView(R.id.house_type_name_tv, item.name); // 名称
				helper.setTextView(R.id.house_type_structure_tv, item.makeup); // 户型
				helper.setTextView(R.id.house_type_prices_tv,
						item.price + item.priceunit); // 户型价格
				helper.setTextView(R.id.house_type_desc_tv, item.layoutdesc); // 描述

				// image may hold several comma-separated URLs and only the first is shown:
				// "a.jpg,b.jpg" gives "a.jpg", while ",b.jpg" gives "" and falls through to the
				// default image.
				String url = "";
				if (!TextUtils.isEmpty(item.image)) {
					String[] paths = item.image.split(",");
					if (paths.length > 0) {
						url = paths[0];
					}
				}

				if (!TextUtils.isEmpty(url)) {
					BitmapCacheManager.getInstance(HouseTypeListActivity.this.context)
							.displayImage(url,
									helper.getImageView(R.id.house_type_iv),
									option);
				} else {
					// Setting the default explicitly keeps a recycled row from showing the
					// previous item's picture.
					helper.getImageView(R.id.house_type_iv).setImageResource(
							R.drawable.default_image_bg);
				}

				// A recycled row still holds the markers of the item it showed before.
				((AutoNextLineLinearlayout) helper.getView(R.id.marker_layout))
						.removeAllViews();
				if (item.typelist != null) {
					for (int i = 0, length = item.typelist.length; i < length; i++) {
						MarkerView markerView = new MarkerView(
								HouseTypeListActivity.this.context);
						markerView.setResources(colorIds[i % colorIds.length],
								item.typelist[i].typename);
						((AutoNextLineLinearlayout) helper
								.getView(R.id.marker_layout))
								.addView(markerView);
					}
				}
			}
		};
	}

	private void initData() {
		// A call made while a request is pending does nothing.
		if (!isLoading) {
			isLoading = true;
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().queryLayouts(mCurPage, PAGE_SIZE, id,
					new NetResult() {
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							// Progress and the loading flag are cleared for every reply, including
							// one with no data.
							CommonHelper.closeProgress();
							isLoading = false;
							if (data != null) {
								try {
									JSONObject jo = new JSONObject(new String(
											data));
									String retCode = jo.optString("retCode"); // 返回码
									String message = jo.optString("message"); // 描述
									// Only retCode "0" counts as success; any other code shows the
									// server's message.
									if ("0".equals(retCode)) {
										mPageBean = gson.fromJson(
												jo.optString("page"),
												PageBean.class);

										List<HouseTypeBean> tempList = gson
												.fromJson(
														jo.optString("data"),
														new TypeToken<List<HouseTypeBean>>() {
														}.getType());

										// The first page replaces the list, for example on the
										// initial load; later pages extend it.
										if (mCurPage == 1) {
											mLists.clear();
										}

										// An empty or missing data array leaves the list
										// unchanged, but the adapter is still notified.
										if (tempList != null
												&& tempList.size() > 0) {
											mLists.addAll(tempList);
										}

										mAdapter.notifyDataSetChanged();
									} else {
										ToastUtils.showLong(
												HouseTypeListActivity.this.context,
												message);
										// Stepping back lets the next idle scroll retry the same
										// page: if page 3 fails, mCurPage returns to 2 and the
										// next trigger asks for 3 again.
										if (mCurPage > 1) {
											mCurPage -= 1;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showLong(
											HouseTypeListActivity.this.context,
											R.string.request_error);
									if (mCurPage > 1) {
										mCurPage -= 1;
									}
								}
							} else if (mCurPage > 1) {
								mCurPage -= 1;
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into mLists.
		HouseTypeBean bean = mLists.get(position);

		Intent intent = new Intent(this.context, HouseTypeDetailActivity.class);
		// this.id is the property id from the intent; the id parameter of this method shadows it.
		intent.putExtra("id", this.id);
		intent.putExtra("attention_id", mAttentionId);
		intent.putExtra("phone_no", mHousePhoneNo);
		intent.putExtra("phone_nos", (Serializable) mHousePhoneNos);
		intent.putExtra("bean", bean);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// All four conditions must hold. With totalPage 3 and mCurPage 2, reaching the last
			// row loads page 3; once mCurPage is 3, nothing more is requested.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& mPageBean != null && !isLoading
					&& mCurPage < mPageBean.totalPage) {
				mCurPage += 1;
				initData();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
