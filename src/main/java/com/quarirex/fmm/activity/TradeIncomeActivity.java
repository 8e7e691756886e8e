/*
 * Shows the signed-in user's trade income records from the server as a list that loads twenty rows
 * per request. onCreate binds the ListView to an adapter over mList, registers this activity as
 * the scroll listener and fetches page 1 through initData. When scrolling stops with the last row
 * visible, onScrollStateChanged advances mCurPage and calls initData again. The response callback
 * stores the page descriptor, replaces or appends rows, and clears isLoading. isLoading keeps a
 * second request from starting while one is pending.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.fmm.entity.TradeIncomeBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeIncomeActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView listview;
    private CommonAdapter<TradeIncomeBean> mAdapter;
    /**
     * Backing list handed to the adapter; the adapter shows whatever this list holds after
     * notifyDataSetChanged, so it is changed in place and never reassigned.
     */
    private List<TradeIncomeBean> mList = new ArrayList<TradeIncomeBean>();
    /**
     * Stays null until a response carries "page"; while null, scrolling never asks for more pages.
     */
    private PageBean mPageBean;
    /**
     * 1-based page number sent as curPage.
     */
    private int mCurPage = 1;
    /**
     * Set before a request is sent and cleared first thing in its callback.
     */
    private boolean isLoading = false;
    private Gson gson = new Gson();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_income);
        initTitleBar(R.string.trade_income_detail);

        listview = (ListView) findViewById(R.id.listview);
        initAdapter();
        listview.setAdapter(mAdapter);
        listview.setOnScrollListener(this);
        initData();
    }

    private void initAdapter() {
        // convert fills one row's five text views from the matching bean fields.
        mAdapter = new CommonAdapter<TradeIncomeBean>(context, mList, R.layout.item_trade_income) {
            @Override
            public void convert(ViewHolder holder, TradeIncomeBean item) {
                holder.setTextView(R.id.name_tv, item.apartmentname);
                holder.setTextView(R.id.num_tv, item.floornum);
                holder.setTextView(R.id.time_tv, item.dealtime);
                holder.setTextView(R.id.total_tv, item.bonus);
                holder.setTextView(R.id.withdraw_tv, item.canCash);
            }
        };
    }

    private void initData() {
        // A call made while a request is pending does nothing, so at most one fetch is in flight.
        if (!isLoading) {
            isLoading = true;
            CommonHelper.showProgress(this, R.string.isLoading);
            List<HttpParam> params = new ArrayList<>();
            params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
            params.add(new HttpParam("pageSize", "20"));
            params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
            NetWorkManager.getInstance().getTradeIncomes(params, new NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    // Cleared whatever the outcome, so a failed or malformed reply does not block
                    // later loads.
                    isLoading = false;
                    CommonHelper.closeProgress();
                    // Becomes true only on retCode "0"; null data, a JSON error or any other
                    // retCode leave it false.
                    boolean loaded = false;
                    if (data != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(data));
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            // The page descriptor is taken from every response that carries one,
                            // even when retCode is not "0", so a failed reply can still change the
                            // paging limit.
                            if (!jo.isNull("page")) {
                                mPageBean = gson.fromJson(jo.optString("page"),PageBean.class);
                            }
                            if ("0".equals(retCode)) {
                                // tempList can come back null, which the check below tolerates by
                                // adding nothing.
                                List<TradeIncomeBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<TradeIncomeBean>>() {
                                }.getType());
                                // Page 1 replaces the list; later pages are appended after the
                                // rows already shown.
                                if (mCurPage == 1) {
                                    mList.clear();
                                }
                                if (tempList != null) {
                                    mList.addAll(tempList);
                                }
                                mAdapter.notifyDataSetChanged();
                                loaded = true;
                            } else {
                                ToastUtils.showLong(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A later page that failed steps the counter back, so scrolling asks for it again.
                    if (!loaded && mCurPage > 1) {
                        mCurPage--;
                    }
                }
            });
        }
    }

    /**
     * Unused; loading is decided only when scrolling settles, in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is handled; other states fall through and do nothing.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // With 20 rows loaded, the code goes on only when getLastVisiblePosition() is 19,
                // the last index.
                if (view.getLastVisiblePosition() != view.getCount() - 1 || mPageBean == null) {
                    return;
                }
                // mCurPage is advanced before initData() reads it, so the request asks for the
                // next page. A failed request steps the counter back (see initData), so that page
                // is asked for again by scrolling.
                if (!isLoading && mCurPage < mPageBean.totalPage) {
                    mCurPage ++;
                    initData();
                }
        }
    }
}
