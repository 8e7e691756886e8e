/*
 * Shows the current user's trade records as a paged list loaded from the network.
 * onActivityCreated sets up the list view, its empty view and the adapter, then requests page 1.
 * When the list stops scrolling at its last row, the next page is requested, as long as mCurPage
 * is below the total page count in mPageBean. Page 1 replaces the rows and later pages are
 * appended, and isLoading stops a second request from starting while one is pending. Tapping a row
 * opens a detail screen for that record, and an OK result handled in onActivityResult reloads from
 * page 1.
 */
package com.quarirex.fmm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.TradeDetailActivity;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.fmm.entity.TradeBean;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 普通的交易
 * 
 */
public class NormalFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

	private ListView mListView;
	private View mView;

	/**
	 * Number of rows asked for in each request; it is sent as the pageSize parameter.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * This one list object backs the adapter and is changed in place, so notifyDataSetChanged
	 * shows the current contents.
	 */
	private List<TradeBean> mList = new ArrayList<TradeBean>();

	private CommonAdapter<TradeBean> mAdapter;

	/**
	 * Paging info from the last successful response; it stays null until then, which stops
	 * scrolling from asking for more pages.
	 */
	private PageBean mPageBean;
	private Gson gson = new Gson();
	/**
	 * Set when a request starts and cleared in its callback; initData and onScrollStateChanged
	 * both check it to avoid overlapping requests.
	 */
	private boolean isLoading = false;

	/**
	 * The 1-based page of the latest request; it is raised before a next-page request and stepped
	 * back if that request fails.
	 */
	private  int mCurPage = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must contain the listview and emptyview ids looked up in
		// onActivityCreated.
		mView = inflater.inflate(R.layout.layout_listview_empty, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = (ListView)mView.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		TextView emptyView = (TextView)mView.findViewById(R.id.emptyview);
		emptyView.setText(R.string.dont_have_data);
		mListView.setEmptyView(emptyView);
		
		initAdapter();
		mListView.setAdapter(mAdapter);
		//请求数据
		initData();
	}

	/**
	 * 初始化列表适配器
	 *
	 */
	private void initAdapter() {
		// Each row shows the apartment name, plus the floor number and creation time filled into
		// their format strings.
		mAdapter = new CommonAdapter<TradeBean>(getActivity(), mList, R.layout.item_normal_trade) {

			@Override
			public void convert(ViewHolder helper, TradeBean item) {
				helper.setTextView(R.id.title_tv, item.apartmentname);
				helper.setTextView(R.id.number_tv, getString(R.string.house_number_v, item.floornum));
				helper.setTextView(R.id.time_tv, getString(R.string.enter_time_v, item.createtime));
			}
		};
	}

	/**
	 * 获取交易列表信息
	 */
	private void initData() {
		if(isLoading) {
			return;
		}

		isLoading = true;
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userid", String.valueOf(UserBean.getInstance().userId)));
		params.add(new HttpParam("pageSize", String.valueOf(PAGE_SIZE)));
		params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
		params.add(new HttpParam("status", String.valueOf(-2)));
		// The progress dialog is closed first thing in the callback, whatever the outcome.
		CommonHelper.showProgress(getActivity(), R.string.isLoading);
		NetWorkManager.getInstance().getDealRecordList(params, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				isLoading = false;
				// A failed page leaves the list as it was and steps mCurPage back, so the next
				// scroll asks for the same page again.
				if(data != null) {
					JSONObject jo;
					try {
						jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						if ("0".equals(retCode)) {
							//得到列表
							mPageBean = gson.fromJson(jo.optString("page"), PageBean.class);
							List<TradeBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<TradeBean>>() {}.getType());
							// Page 1 replaces the whole list, so a reload after the detail screen
							// drops the old rows; any later page is appended.
							if(mCurPage == 1) {
								mList.clear();
							}

							// A null or empty page leaves the rows as they were, but the adapter
							// is still notified.
							if(tempList != null && tempList.size() > 0) {
								mList.addAll(tempList);
							}

							mAdapter.notifyDataSetChanged();

						} else {
							ToastUtils.showLong(getActivity(), message);
							if (mCurPage > 1) {
								mCurPage--;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {  
        // 当不滚动时  
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
            // 判断滚动到底部  
        	if (view.getLastVisiblePosition() == (view.getCount() -1) && mPageBean != null) {  
        		if(isLoading) {
        			return;
        		}
        		
        		// Example: with totalPage 3 and mCurPage 3 no request is made; with mCurPage 2
        		// page 3 is requested.
        		if (mCurPage < mPageBean.totalPage) {
        			mCurPage ++;
        			initData();
        		}
        		
        	 }
        	    break; 
       }  
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
		// The position indexes mList directly; no header views are added to this list, so
		// positions match the rows.
		intent.putExtra("bean", mList.get(position));
		
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Clearing isLoading lets this reload start even if an earlier request is still marked as
		// pending.
		if (resultCode == Activity.RESULT_OK) {
			mCurPage = 1;
			isLoading = false;
			initData();  
	   }
	
	}
	
	
	
	
}
