/*
 * Lists the current user's trade records a page at a time and opens a detail screen for the tapped
 * one. initData posts userid, pageSize, curPage and status "-1" through NetWorkManager. It parses
 * the JSON reply into a PageBean and a TradeBean list and adds the rows to mList, which the
 * CommonAdapter renders. Reaching the last row while idle bumps mCurPage and calls initData again,
 * up to the total page count from the last PageBean. isLoading keeps requests from overlapping,
 * and a RESULT_OK from the detail screen resets to page 1 and reloads.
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

public class ExceptionFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 20;
    private View mView;
    private ListView mListView;
    /**
     * Shared with mAdapter; it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<TradeBean> mList = new ArrayList<TradeBean>();
    private CommonAdapter<TradeBean> mAdapter;
    /**
     * Null until the first successful response, which keeps scroll paging switched off until then.
     */
    private PageBean mPageBean;
    private Gson gson = new Gson();
    /**
     * Set when a request starts and cleared in its callback; while it is true, initData sends
     * nothing.
     */
    private boolean isLoading = false;
    /**
     * One-based page number sent as curPage; it is advanced before a next-page request goes out.
     */
    private int mCurPage = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_listview_empty, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The empty view shows dont_have_data whenever mList is empty, including before the first
        // response arrives.
        TextView emptyView = (TextView) mView.findViewById(R.id.emptyview);
        emptyView.setText(R.string.dont_have_data);
        mListView.setEmptyView(emptyView);
        initAdapter();
        // mAdapter must exist before setAdapter, so initAdapter runs first.
        mListView.setAdapter(mAdapter);
        initData();
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<TradeBean>(getActivity(), mList, R.layout.item_exception_trade) {

            @Override
            public void convert(ViewHolder holder, TradeBean item) {
                holder.setTextView(R.id.title_tv, item.apartmentname);
                // Only status "3" gets its own label; "1" and every other value show unaudit.
                if ("1".equals(item.status)) {
                    holder.setTextView(R.id.status_tv, R.string.unaudit);
                } else if ("3".equals(item.status)) {
                    holder.setTextView(R.id.status_tv, R.string.audit_not_through);
                } else {
                    holder.setTextView(R.id.status_tv, R.string.unaudit);
                }
                // floornum and createtime are formatted into string resources rather than shown
                // raw.
                holder.setTextView(R.id.number_tv, getString(R.string.house_number_v, item.floornum));
                holder.setTextView(R.id.time_tv, getString(R.string.enter_time_v, item.createtime));
            }
        };
    }

    private void initData() {
        if (!isLoading) {
            isLoading = true;
            List<HttpParam> params = new ArrayList<HttpParam>();
            params.add(new HttpParam("userid", String.valueOf(UserBean.getInstance().userId)));
            params.add(new HttpParam("pageSize", String.valueOf(PAGE_SIZE)));
            params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
            params.add(new HttpParam("status", "-1"));
            // The dialog opened here is closed first thing in onResult, whatever the outcome.
            CommonHelper.showProgress(getActivity(), R.string.isLoading);
            NetWorkManager.getInstance().getDealRecordList(params, new NetResult() {

                @Override
                public void onResult(int callingId, int reNet, byte[] response) {
                    CommonHelper.closeProgress();
                    isLoading = false;
                    // A failed page leaves the list and adapter as they were and steps mCurPage
                    // back, so the next scroll asks for the same page again.
                    if (response != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(response));
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            if ("0".equals(retCode)) {
                                // page and data are pulled out as JSON strings with optString and
                                // then parsed separately by Gson.
                                mPageBean = gson.fromJson(jo.optString("page"), PageBean.class);
                                List<TradeBean> data = gson.fromJson(jo.optString("data"),
                                        new TypeToken<List<TradeBean>>() {
                                        }.getType());
                                // Page 1 replaces the list, so a reload from onActivityResult does
                                // not duplicate rows; later pages append.
                                if (mCurPage == 1) {
                                    mList.clear();
                                }
                                if (data != null && data.size() > 0) {
                                    mList.addAll(data);
                                }
                                // Called even when data was null or empty, so a page-1 reload that
                                // returns no rows clears what was shown.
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
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
            // A last visible position equal to getCount() - 1 means the final row is on screen.
            // Example: with totalPage 3, two scrolls to the bottom load pages 2 and 3; after that
            // mCurPage 3 is not below 3, so no further request is made.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && mPageBean != null && !isLoading
                    && mCurPage < mPageBean.totalPage) {
                ++mCurPage;
                initData();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
        // The tapped TradeBean travels as the "bean" extra, and startActivityForResult is called
        // on the host activity.
        intent.putExtra("bean", mList.get(position));
        getActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads from page 1.
        if (Activity.RESULT_OK == resultCode) {
            mCurPage = 1;
            // isLoading is cleared so initData's guard cannot skip this reload, even if an earlier
            // request has not answered yet.
            isLoading = false;
            initData();
        }
    }
}
