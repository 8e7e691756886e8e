/*
 * Lists videos for the id passed in the extras, ten per page, and opens VideoViewActivity with the
 * chosen item's video url and name. initData fetches page mCurPage, and bringing the list to rest
 * on its last row asks for the next page while the last reply's PageBean reports more pages.
 * mCurPage, isLoading and mPageBean are shared between the scroll listener and the network
 * callback and keep requests to one at a time.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.fmm.entity.VideoShowHouseBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.MListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoShowHouseListActivity extends BaseActivity implements OnItemClickListener, OnScrollListener {

	private static final int PAGE_SIZE = 10;

	private String title;

	private String id;

	private MListView mListView;

	private List<VideoShowHouseBean> mLists = new ArrayList<VideoShowHouseBean>();
	private CommonAdapter<VideoShowHouseBean> mAdapter;

	/**
	 * One-based page number of the most recent request. It is advanced before a further-page load
	 * and stepped back if that load fails.
	 */
	private int mCurPage = 1;
	private PageBean mPageBean;

	/**
	 * Set while a request is outstanding. initData does nothing while it is true, so repeated idle
	 * events at the bottom cannot stack requests.
	 */
	private boolean isLoading = false;

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		initTitleBar(title);
		mListView = (MListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setEmpty(R.string.dont_have_data);
		initAdapter();
		mListView.setAdapter(mAdapter);
		initData();
	}

	private void initAdapter() {
		DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_image_bg).build();
		mAdapter = new CommonAdapter<VideoShowHouseBean>(context, mLists, R.layout.item_video_show_house) {

			@Override
			public void convert(ViewHolder holder, VideoShowHouseBean item) {
				// Shows the item's image when it has a url, falling back to default_image_bg if
				// loading fails. Rows without a url get the default image directly.
				holder.setTextView(R.id.video_look_house_tv, item.desction);
				if (!TextUtils.isEmpty(item.image)) {
					BitmapCacheManager.getInstance(context).displayImage(item.image, holder.getImageView(R.id.video_look_house_iv), option);
				} else {
					holder.setImageView(R.id.video_look_house_iv, R.drawable.default_image_bg);
				}
			}

		};
	}

	private void initData() {
		if (!isLoading) {
			isLoading = true;
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().queryVedios(mCurPage, PAGE_SIZE, id, new NetResult() {

				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					CommonHelper.closeProgress();
					isLoading = false;
					if (data != null) {
						try {
							JSONObject jo = new JSONObject(new String(data));
							mPageBean = gson.fromJson(jo.getString("page"), PageBean.class);
							List<VideoShowHouseBean> tempList = gson.fromJson(jo.getString("data"),
									new TypeToken<List<VideoShowHouseBean>>() {
									}.getType());
							// Page 1 replaces the list and later pages append, so a reload from
							// page 1 does not duplicate rows.
							if (mCurPage == 1) {
								mLists.clear();
							}
							if (tempList != null) {
								mLists.addAll(tempList);
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showLong(context, R.string.request_error);
							// Steps the page back after a failed load so the next scroll to the
							// bottom requests the same page again. Page 1 is never lowered.
							if (mCurPage > 1) {
								mCurPage--;
							}
						}
					} else if (mCurPage > 1) {
						mCurPage--;
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoShowHouseBean bean = mLists.get(position);
		Intent intent = new Intent(context, VideoViewActivity.class);
		intent.putExtra("path", bean.vediourl);
		intent.putExtra("title", bean.basename);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 加载更多
				if (mPageBean != null && !isLoading && mCurPage < mPageBean.totalPage) {
					mCurPage++;
					initData();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
