/*
 * Searches buildings by name as the user types and shows the matches in a list, with a count line
 * above it. Each text change sends a request for the first 100 results, and a reply is applied
 * only if its keyword still matches the box. When the launching intent's flags equal
 * FLAG_MAP_FIND_HOUSE, a tapped result returns its coordinates to the caller; otherwise it opens
 * HouseDetailActivity for that building.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HomeHouseListBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.ContextUtil;
import com.quarirex.view.ClearEditText;
import com.google.gson.Gson;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class BuildSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Compared with the whole flag set of the launching intent, so the map mode applies only when
     * the caller set exactly this value as its flags.
     */
    public static final int FLAG_MAP_FIND_HOUSE = 0x00010001;
    private ClearEditText etSearch;
    private TextView tvCancel,tvUnfind,tv_total_house;
    private ListView listView;
    private CommonAdapter<HomeHouseListBean.HomeHouseListItemBean> mAdapter;
    private List<HomeHouseListBean.HomeHouseListItemBean> mList = new ArrayList<>();
    private Gson gson = new Gson();
    private int[] txtResIds = {R.string.house_mark1, R.string.house_mark2, R.string.house_mark3,
        R.string.house_mark4, R.string.house_mark5, R.string.house_mark6, R.string.house_mark7, R.string.house_mark8,
        R.string.house_mark9, R.string.house_mark10, R.string.house_mark11};
    private int[] colorResIds = {R.color.house_mark1, R.color.house_mark2, R.color.house_mark3,
        R.color.house_mark4, R.color.house_mark5, R.color.house_mark6, R.color.house_mark7, R.color.house_mark8,
        R.color.house_mark9, R.color.house_mark10, R.color.house_mark11};
    private int mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_search);
        // The intent flags are kept as the mode switch read in onItemClick.
        mFlag = getIntent().getFlags();
        initView();
    }

    private void initView() {
        etSearch = (ClearEditText) findViewById(R.id.search_et);
        tvCancel = (TextView) findViewById(R.id.cancel_tv);
        tv_total_house = (TextView) findViewById(R.id.tv_total_house);
        tvUnfind = (TextView) findViewById(R.id.unfind_tv);
        listView = (ListView) findViewById(R.id.listview);
        
        listView.setOnItemClickListener(this);
        // tvUnfind shows whenever the adapter has no rows, including at the start and after the
        // box is cleared.
        listView.setEmptyView(tvUnfind);
        initAdapter();
        listView.setAdapter(mAdapter);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged--->" + s.toString());
                String keyword = s.toString();
                // Every non-empty edit fires a new request without cancelling earlier ones.
                // Clearing the box empties the list and hides the count at once.
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                } else {
                    mList.clear();
                    tv_total_house.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    private void search(String keyword) {
        List<HttpParam> params = new ArrayList<HttpParam>();
        // The request always asks for page 1 with 100 rows, and no further pages are fetched.
        params.add(new HttpParam("pageSize", String.valueOf(100)));
        params.add(new HttpParam("curPage", String.valueOf(1)));
        params.add(new HttpParam("name", keyword));
        NetWorkManager.getInstance().getHomeHouseList(params, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                // A reply for a keyword that is no longer in the box is dropped.
                if (!keyword.equals(etSearch.getText().toString())) {
                    return;
                }
                try {
                    if (data != null) {
                        HomeHouseListBean bean = gson.fromJson(new String(data), HomeHouseListBean.class);
                        // A reply without data keeps the previous results, while a valid one
                        // replaces mList wholesale. For example, 7 items set the count text from 7
                        // and show it, and 0 items hide it.
                        if (bean != null && bean.data != null) {
                            mList.clear();
                            mList.addAll(bean.data);
                            if (mList.size() > 0) {
                                tv_total_house.setText(getString(R.string.promotional_count_house,
                                    String.valueOf(mList.size())));
                                tv_total_house.setVisibility(View.VISIBLE);
                            } else {
                                tv_total_house.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initAdapter() {
        // The adapter wraps mList itself, so changing mList and then calling notifyDataSetChanged
        // redraws the rows.
        mAdapter = new CommonAdapter<HomeHouseListBean.HomeHouseListItemBean>(context, mList, R.layout.item_build_search) {
            @Override
            public void convert(ViewHolder holder, HomeHouseListBean.HomeHouseListItemBean item) {
                holder.setTextView(R.id.item_title_tv, item.name);
                holder.setTextView(R.id.item_address_tv, item.address);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes mList directly, since the list has no header rows.
            HomeHouseListBean.HomeHouseListItemBean bean = mList.get(position);
            Intent intent = new Intent();
            if (FLAG_MAP_FIND_HOUSE == mFlag) {
                intent.putExtra("lat",ContextUtil.toDouble(bean.lat));
                intent.putExtra("lng",ContextUtil.toDouble(bean.lon));
                setResult(Activity.RESULT_OK,intent);
                finish();
            }else {
                // Otherwise the building's name and id are passed to the detail screen, and this
                // screen stays open.
                intent.setClass(context, HouseDetailActivity.class);
                intent.putExtra("name", bean.name);
                intent.putExtra("id", bean.id);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
