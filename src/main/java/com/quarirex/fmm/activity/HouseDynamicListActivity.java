package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HouseDynamicBean;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.view.MListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists news items for the id passed in the intent, fetched in pages of 10 from
 * NetWorkManager.queryNewsList and shown through a CommonAdapter backed by mLists. initData
 * requests page mCurPage, and the isLoading flag keeps it to one request at a time. Page 1
 * replaces the list and later pages append to it. onScrollStateChanged moves to the next page when
 * scrolling stops on the last row and the PageBean from the server reports more pages. Tapping a
 * row opens WebViewActivity with that item's URL and content.
 */
public class HouseDynamicListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener  {
    private String title;
    private MListView mListView;
    private CommonAdapter<HouseDynamicBean> mAdapter;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    private List<HouseDynamicBean> mLists = new ArrayList<HouseDynamicBean>();
    private String id;

    /**
     * Pages count from 1, and page 1 is the one that clears the list.
     */
    private int mCurPage = 1;
    private boolean isLoading = false;
    private static final int PAGE_SIZE = 10;
    private Gson gson = new Gson();
    /**
     * Stays null until the first parsed reply, so scrolling cannot trigger paging before then.
     */
    private PageBean mPageBean;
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
		mAdapter = new CommonAdapter<HouseDynamicBean>(context, mLists, R.layout.item_house_dynamic) {
            
			@Override
			public void convert(ViewHolder holder,
					HouseDynamicBean item) {
				holder.setTextView(R.id.dynamic_title_tv, item.title);
				holder.setTextView(R.id.dynamic_content_tv, item.author);
				holder.setTextView(R.id.dynamic_time_tv, item.newstime);
			}
		};
	}
    private void initData() {
        if (!isLoading) {
            // Set before the request and cleared in the callback, which also stops the scroll
            // handler from starting a second load.
            isLoading = true;
            CommonHelper.showProgress(this, R.string.isLoading);
            NetWorkManager.getInstance().queryNewsList(mCurPage, PAGE_SIZE, id, new NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                	CommonHelper.closeProgress();
                    // Reset before parsing, so a failed reply still allows another attempt.
                    isLoading = false;
                    if (data != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(data));
                            // Both "page" and "data" are required, and either one missing throws
                            // JSONException.
                            mPageBean = gson.fromJson(jo.getString("page"), PageBean.class);
                            List<HouseDynamicBean> tempList = gson.fromJson(jo.getString("data"),
                                new TypeToken<List<HouseDynamicBean>>() {
                                }.getType());
                            // On a reload of page 1 the old rows are replaced rather than
                            // duplicated.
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
                            // Rolls back the page bump made by the scroll handler. For example, if
                            // page 3 fails, mCurPage returns to 2, so the next scroll to the
                            // bottom asks for page 3 again.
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
        // The list position is used directly as the index into mLists.
        HouseDynamicBean bean = mLists.get(position);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url" ,bean.newsurl);
        intent.putExtra("content", bean.content);
        startActivity(intent);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The last visible position equals count - 1 only when the final row is on screen,
                // e.g. position 9 of 10 rows.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (mPageBean != null && !isLoading) {
                        // With totalPage 3, nothing more is fetched once page 3 has loaded.
                        if (mCurPage < mPageBean.totalPage) {
                            mCurPage++;
                            initData();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
