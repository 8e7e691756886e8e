/*
 * Lists the user's followed items ten per page in a swipe list whose rows reveal a cancel button.
 * onResume resets to page 1 and loads; scrolling to the bottom while idle asks for the next page
 * until the server's totalPage is reached. isLoading lets only one request run at a time. A failed
 * page moves mCurPage back, so the same page is requested again on the next bottom scroll.
 * Cancelling removes the item from mList and rebinds the adapter.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.AttentionBean;
import com.quarirex.fmm.entity.PageBean;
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

public class MyAttentionActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 10;
    /**
     * Page number of the last request. It starts at 1 and is raised before a request is sent, then
     * lowered again if that request fails.
     */
    private int mCurPage = 1;
    private CommonAdapter<AttentionBean> mAdapter;

    private TextView tvAttHint;

    private SwipeListView mSwipeListView;
    private PageBean mPageBean;

    /**
     * Set when a request is sent and cleared in its callback. initData and the scroll handler both
     * check it so pages are not requested twice.
     */
    private boolean isLoading = false;
    private Gson gson = new Gson();
    private List<AttentionBean> mList = new ArrayList<AttentionBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initTitleBar(R.string.my_attention);
        tvAttHint = (TextView) findViewById(R.id.att_hint_tv);

        mSwipeListView = (SwipeListView) findViewById(R.id.listview);
        // The offset is the screen width minus 90dp. For example, a 720px-wide screen at density 2
        // gives 720 - 180 = 540px.
        int px = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 90);
        mSwipeListView.setOffsetLeft(px);
        View tvNoData = findViewById(R.id.emptyview);
        mSwipeListView.setEmptyView(tvNoData);
        mSwipeListView.setOnScrollListener(this);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // Closes rows that are already open before another starts opening.
                mSwipeListView.closeOpenedItems();
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                AttentionBean bean = mList.get(position);
                // Only items of type "1" open house details; taps on other types do nothing.
                if ("1".equals(bean.type)) {
                    Intent intent = new Intent(context, HouseDetailActivity.class);
                    intent.putExtra("name", bean.basename);
                    intent.putExtra("id", bean.baseid);
                    startActivity(intent);

                }
            }
        });
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, unless a page is still loading. The page-1
        // reply then clears the list, dropping pages loaded earlier.
        if (!isLoading) {
            mCurPage = 1;
        }
        initData();
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<AttentionBean>(context, mList, R.layout.item_my_attention) {
            @Override
            public void convert(ViewHolder holder, final AttentionBean item) {
                // The row number comes from the item's place in mList, so the third item shows
                // "3".
                holder.setTextView(R.id.index_tv, String.valueOf(mList.indexOf(item) + 1));
                holder.setTextView(R.id.project_title_tv, item.basename);
                holder.getTextView(R.id.back_control_tv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSwipeListView.closeOpenedItems();
                        cancelAttention(item);
                    }
                });
            }
        };
    }

    private void initData() {
        // While a request is pending, the call does nothing, including the onResume reload.
        if (!isLoading) {
            isLoading = true;
            CommonHelper.showProgress(this, R.string.isLoading);
            NetWorkManager.getInstance().queryAttention(mAck.userId, -1, null, mCurPage, PAGE_SIZE, new NetResult() {

                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    CommonHelper.closeProgress();
                    isLoading = false;
                    if (data != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(data));
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            if ("0".equals(retCode)) {
                                mPageBean = gson.fromJson(jo.optString("page"), PageBean.class);
                                List<AttentionBean> tempList = gson.fromJson(jo.optString("data"),
                                        new TypeToken<List<AttentionBean>>() {
                                        }.getType());

                                // Page 1 replaces the list; later pages append to what is already
                                // shown.
                                if (mCurPage == 1) {
                                    mList.clear();
                                }
                                if (tempList != null && tempList.size() > 0) {
                                    mList.addAll(tempList);
                                }
                                // Page 1 resets the adapter, which redraws the list and can move the
                                // scroll back to the top; a later page keeps the user's place.
                                if (mCurPage == 1) {
                                    mSwipeListView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showLong(context, message);
                                // Undoing the increment made in onScrollStateChanged lets the next
                                // bottom scroll retry the same page; for example, a failed page 3
                                // sets mCurPage back to 2. Page 1 is never lowered.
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
                    // The hint shows only when there is at least one item; the list's empty view
                    // covers the no-item case.
                    if (mList.size() > 0) {
                        tvAttHint.setVisibility(View.VISIBLE);
                    } else {
                        tvAttHint.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void cancelAttention(AttentionBean bean) {
        NetWorkManager.getInstance().cancelAttention(bean.id, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            ToastUtils.showLong(context, R.string.send_success);
                            // Removes the item and sets the adapter again so the list and its row
                            // numbers are redrawn. Failures leave the list as it was.
                            mList.remove(bean);
                            mSwipeListView.setAdapter(mAdapter);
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if (view.getLastVisiblePosition() == view.getCount() - 1) { // 到UI底部
                // Paging starts only after a reply has set mPageBean. For example, with totalPage
                // 3 a bottom scroll loads pages 2 and then 3, and then stops.
                if (mPageBean != null && !isLoading && mCurPage < mPageBean.totalPage) {
                    mCurPage++;
                    initData();
                }
            }
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
