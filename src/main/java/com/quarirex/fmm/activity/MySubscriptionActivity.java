/*
 * Shows the signed-in user's subscriptions in a swipeable, paged list and lets the user cancel any
 * row. initData fetches pages of PAGE_SIZE rows into mList, and the adapter renders that list.
 * Scrolling to the last row while idle asks for the next page, and a successful cancel goes back
 * to page 1 and reloads. mCurPage, isLoading and mPageBean are the shared paging state. isLoading
 * blocks overlapping requests, and mPageBean, set only by a successful response, limits how far
 * paging can go.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.fmm.entity.SubscriptionBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.DensityUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.view.swipelistview.BaseSwipeListViewListener;
import com.quarirex.view.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubscriptionActivity extends BaseActivity implements OnScrollListener {
	
	/**
	 * Number of rows requested per page; it is sent with mCurPage on every list query.
	 */
	private static final int PAGE_SIZE = 10;
	
	private SwipeListView mSwipeListView;
	private CommonAdapter<SubscriptionBean> mAdapter;
	private PageBean mPageBean;
	/**
	 * 1-based page number. Page 1 means a full reload that replaces the contents of mList instead
	 * of appending to it.
	 */
	private int mCurPage = 1;
	/**
	 * True from the moment a request is sent until its callback runs; initData does nothing while
	 * it is set.
	 */
	private boolean isLoading = false;
	private Gson gson = new Gson();
	/**
	 * Backing rows for the adapter and for position lookups in the swipe listener. The code only
	 * clears or appends to this list and never replaces it.
	 */
	private List<SubscriptionBean> mList = new ArrayList<SubscriptionBean>();
	/**
	 * Visible only while mList has rows; the end of every load callback updates it.
	 */
	private TextView tvSubHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscription);
		
		initTitleBar(R.string.my_subscription);
		tvSubHint = (TextView) findViewById(R.id.sub_hint_tv);
		mSwipeListView = (SwipeListView) findViewById(R.id.listview);
		// The left offset is the screen width minus 90dp. For example, if dip2px returns 270 for
		// 90dp, a 1080px-wide screen gives 810.
		int px = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 90);
		mSwipeListView.setOffsetLeft(px);
		View tvNoData = findViewById(R.id.emptyview);
		mSwipeListView.setEmptyView(tvNoData);
		mSwipeListView.setOnScrollListener(this);
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				mSwipeListView.closeOpenedItems();
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// position indexes mList directly. Only rows of type "1" open a web page with
				// their title and newsurl; taps on other types do nothing.
				SubscriptionBean bean = mList.get(position);
				if ("1".equals(bean.type)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("title", bean.title);
					intent.putExtra("url", bean.newsurl);
					startActivity(intent);
				}
			}
		});
		initAdapter();
		initData();
	}
	
	private void initAdapter() {
		mAdapter = new CommonAdapter<SubscriptionBean>(context, mList, R.layout.item_my_subscription) {
			@Override
			public void convert(ViewHolder holder, final SubscriptionBean item) {
				holder.setTextView(R.id.create_time_tv, item.createtime);
				holder.setTextView(R.id.project_title_tv, item.basename);
				holder.setTextView(R.id.dynamic_title_tv, item.title);
				// The listener is set again on every bind, so a recycled row view cancels the bean
				// it currently shows.
				holder.getTextView(R.id.back_control_tv).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mSwipeListView.closeOpenedItems();
						cancelSub(item);
					}
				});
			}
		};
	}
	
	private void initData() {
		// A call made while a request is in flight is dropped, and this includes the reload after
		// a cancel.
		if (!isLoading) {
			isLoading = true;
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().queryUserSubList(mAck.userId, -1, null, mCurPage, PAGE_SIZE, new NetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// Progress and the loading flag are reset first, so every outcome, including a
					// null response, frees the next request.
					CommonHelper.closeProgress();
					isLoading = false;
					if (null != data) {
						try {
							JSONObject jo = new JSONObject(new String(data));
							String retCode = jo.optString("retCode");
							String message = jo.optString("message");
							if ("0".equals(retCode)) {
								// The page object carries totalPage, which onScrollStateChanged
								// compares with mCurPage.
								mPageBean = gson.fromJson(jo.optString("page"), PageBean.class);
								List<SubscriptionBean> tempList = gson.fromJson(jo.optString("data"),
										new TypeToken<List<SubscriptionBean>>() {
										}.getType());
								if (mCurPage == 1) {// 第一页
									mList.clear();
								}
								if (tempList != null && tempList.size() > 0) {
									mList.addAll(tempList);
								}
								// Page 1 sets the adapter again, which redraws the list from the top; a later
								// page keeps the user's place.
								if (mCurPage == 1) {
									mSwipeListView.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								// A non-zero retCode, a parse error or a null response all step a
								// later page back. For example, a failed page 3 leaves mCurPage at
								// 2, while page 1 stays at 1.
								ToastUtils.showLong(context, message);
								if (mCurPage > 1) {
									mCurPage--;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mCurPage > 1) {
								mCurPage--;
							}
						}
					} else if (mCurPage > 1) {
						mCurPage--;
					}
					if (mList.size() > 0) {
						tvSubHint.setVisibility(View.VISIBLE);
					} else {
						tvSubHint.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	private void cancelSub(SubscriptionBean bean) {
		CommonHelper.showProgress(this, R.string.sending);
		NetWorkManager.getInstance().cancelSub(bean.id, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (null != data) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						if ("0".equals(retCode)) {
							ToastUtils.showLong(context, R.string.send_success);
							// Resetting to page 1 makes initData clear mList and set the adapter
							// again, so the cancelled row disappears.
							mCurPage = 1;
							initData();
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Runs only when scrolling stops with the final row visible. For example, with 10 rows
			// loaded the last visible position must be 9.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// mPageBean is null until some page succeeds, so no paging happens before that.
				// With totalPage 3, pages 2 and 3 load and then paging stops.
				if (mPageBean != null && !isLoading && mCurPage < mPageBean.totalPage) {
					// mCurPage is advanced before the request and is stepped back if the request
					// fails.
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
