/*
 * Shows a searchable, filterable list of office buildings for the current city and opens a detail
 * screen when a row is tapped. Every list query goes through initData, which builds the request
 * from fields holding the keyword, the area and zone ids, the price and acreage bounds and the
 * sale status, then fills mLists from the reply. A reply for page 1 replaces the list, and later
 * pages, fetched when scrolling stops at the bottom, are appended. Typing in the search box
 * queries at once, while popup filter rows only store values until confirm or reset runs a query.
 * The area filter relies on the area list that getFiltrateCondition loads at startup, and the
 * popup's two lists are refilled from stored option lists each time a header is tapped.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.CityAreaBean;
import com.quarirex.fmm.entity.CityAreaZoneBean;
import com.quarirex.fmm.entity.HomeHouseListBean;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.ClearEditText;
import com.quarirex.view.MListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for header and back clicks, result-row taps and list scrolling, so
 * onClick, onItemClick and onScrollStateChanged below are those callbacks.
 */
public class OfficeBuildListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Sent as pageSize on every query; a second page is asked for only when the reply's page info
     * reports more than one page.
     */
    private static final int PAGE_SIZE = 1000;

    /**
     * Which filter the popup is showing; showChoosePop captures one of these in its row listeners
     * to choose the list to fill and the branch that handles a tap.
     */
    private static final int TYPE_AREA = 0;
    private static final int TYPE_CONDITION = 1;
    private static final int TYPE_PRICE = 2;
    private static final int TYPE_ACREAGE = 3;
    private ClearEditText etSearch;
    private MListView mListView;
    private TextView tvArea, tvSalestatus, tvPrice, tvAcreage, tv_total_house;
    private View ll_choose;
    private PopupWindow popupWindow;
    private ListView lvGroup, lvChild;
    private CommonAdapter<ItemBean> mAdapterGroup, mAdapterChild;
    /**
     * Shared row placed first in the area group list and first in an area's zone list; being one
     * object, its choose flag is the same in both lists.
     */
    private ItemBean unLimitBean;

    /**
     * 1-based page number sent as curPage; every filter or keyword change sets it back to 1 so the
     * next reply replaces the list instead of appending.
     */
    private int mCurPage = 1;// 当前页
    /**
     * True from sending a query until its latest reply arrives; it blocks scroll paging but not a
     * new page-1 query.
     */
    private boolean isLoading = false;// 是否正在加载
    private Gson gson = new Gson();

    /**
     * Rows shown by mAdapter, which reads this list directly, so any change needs
     * notifyDataSetChanged.
     */
    public List<HomeHouseListBean.HomeHouseListItemBean> mLists = new ArrayList<HomeHouseListBean.HomeHouseListItemBean>();
    /**
     * Paging info from the last accepted reply; it stays null until one arrives, which keeps
     * onScrollStateChanged from paging before then.
     */
    private PageBean mPageBean;
    private List<HttpParam> mParams;// 最新一次查询的参数
    private CommonAdapter<HomeHouseListBean.HomeHouseListItemBean> mAdapter;
    /**
     * The four filter headers in order, repainted together by resetFiltrateTv.
     */
    private List<TextView> textViewList = new ArrayList<TextView>();
    /**
     * Areas from getFiltrateCondition with an empty placeholder at index 0, so an index here
     * matches the same index in mAreaGroupList, whose row 0 is the unlimited row.
     */
    List<CityAreaBean> mAreaList = new ArrayList<CityAreaBean>();

    /**
     * What the popup's two ListViews show; showChoosePop and the group-row listener refill these
     * from the option lists below.
     */
    private List<ItemBean> mGroupList = new ArrayList<ItemBean>();
    private List<ItemBean> mChildList = new ArrayList<ItemBean>();
    List<ItemBean> mAreaGroupList = new ArrayList<ItemBean>();
    List<ItemBean> mConditionList = new ArrayList<ItemBean>();
    List<ItemBean> mPriceList = new ArrayList<ItemBean>();
    List<ItemBean> mAcreageList = new ArrayList<ItemBean>();

    /**
     * Index of the last tapped area group row; the child-row listener uses it to find the area
     * whose zones are listed.
     */
    private int curGroupPosition;
    /**
     * Current filters: null or empty strings and negative numbers mean the filter is off, and its
     * parameter is left out of the request.
     */
    private String curKeyword = null;
    private String curAreaid = null;
    private String curAreazoneid = null;//商圈
    private int curMinprice = -1;
    private int curMaxprice = -1;
    private int curMaxAreage = -1;
    private int curMinAreage = -1;
    private int curSalestatus=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_build);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvArea.setOnClickListener(this);
        textViewList.add(tvArea);
        tvSalestatus = (TextView) findViewById(R.id.tv_salestatus);
        tvSalestatus.setOnClickListener(this);
        textViewList.add(tvSalestatus);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setOnClickListener(this);
        textViewList.add(tvPrice);
        tvAcreage = (TextView) findViewById(R.id.tv_acreage);
        tvAcreage.setOnClickListener(this);
        textViewList.add(tvAcreage);
        tv_total_house = (TextView) findViewById(R.id.tv_total_house);
        ll_choose = findViewById(R.id.ll_choose);

        etSearch = (ClearEditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke sends a fresh page-1 query; clearing
                // the box sends one without a name parameter.
                String keyword = s.toString();
                Log.d(TAG, "afterTextChanged--->" + keyword);
                initDataByName(keyword);
            }
        });
        mListView = (MListView) findViewById(R.id.lv);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setEmpty(R.string.dont_have_data);
        // mAdapter must exist before setAdapter, and initPopAdapter must run before
        // initPopUpWindow because the popup's ListViews receive those adapters; initVariable
        // creates unLimitBean, which the area reply handler adds to its lists.
        initAdapter();
        mListView.setAdapter(mAdapter);
        initVariable();
        initPopAdapter();
        initPopUpWindow();
        // The unfiltered first query and the area-list fetch are both started here, and each reply
        // is handled on its own.
        initData();
        getFiltrateCondition();
    }

    /**
     * Fills the sale status, price and acreage option rows from string arrays; their order must
     * match the position switches in showChoosePop's child listener, where row 0 means no limit.
     */
    private void initVariable() {
        unLimitBean = new ItemBean(getString(R.string.unlimited));
        for (String temp : getResources().getStringArray(R.array.unit_price)) {
            mPriceList.add(new ItemBean(temp));
        }
        for (String temp : getResources().getStringArray(R.array.acreage)) {
            mAcreageList.add(new ItemBean(temp));
        }
        for (String temp : getResources().getStringArray(R.array.condition)) {
            mConditionList.add(new ItemBean(temp));
        }
    }

    /**
     * Builds the filter popup once; showChoosePop only swaps list contents and listeners before
     * showing it.
     */
    private void initPopUpWindow() {
        View contentView = getLayoutInflater().inflate(
                R.layout.pop_choose, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that, once showChoosePop makes the window focusable, the
        // back key and outside touches can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, by a button, the blank area or an outside touch, unhighlights all
                // headers and clears row choose flags; the stored filter values stay in effect.
                resetFiltrateTv(null);
                resetDataStatus();
            }
        });
        lvGroup = (ListView) contentView.findViewById(R.id.group_lv);
        lvGroup.setAdapter(mAdapterGroup);
        lvChild = (ListView) contentView.findViewById(R.id.child_lv);
        lvChild.setAdapter(mAdapterChild);

        contentView.findViewById(R.id.view_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the default header labels and clears every popup filter; the search
                // keyword in curKeyword is kept and still sent.
                tvArea.setText(R.string.area);
                tvPrice.setText(R.string.unit_price);
                tvAcreage.setText(R.string.house_area);
                tvSalestatus.setText(R.string.condition);
                initDataByArea(null, null);
                initDataCondition(-1);
                initDataByPrice(-1, -1);
                initDataByAreage(-1, -1);
                // The clearing calls above already set mCurPage to 1, so this runs a fresh page-1
                // query.
                initData();
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a filter row only records it. The query runs from page 1 when confirm is
                // pressed.
                mCurPage = 1;
                initData();
                // Dismissing runs onDismiss, which clears the highlights while the chosen filters
                // remain set.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Binds each result row; a picture that fails to load falls back to the default image.
     */
    private void initAdapter() {
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnFail(getResources().getDrawable(R.drawable.default_image_bg))
                .build();
        mAdapter = new CommonAdapter<HomeHouseListBean.HomeHouseListItemBean>(context, mLists, R.layout.item_deals_new_house) {
            @Override
            public void convert(ViewHolder holder, HomeHouseListBean.HomeHouseListItemBean item) {
                holder.setTextView(R.id.title_tv, item.name);
                holder.setTextView(R.id.area_tv, item.givetime);
                // Price and unit are joined with nothing between them, so price 35 with unit X
                // shows as 35X.
                holder.setTextView(R.id.price_tv, String.valueOf(item.price) + item.priceunit);
                holder.setTextView(R.id.address_tv, item.address);
                // Maps status codes 1 to 4 to labels, and the sale status filter sends 2 or 4 from
                // this set; other values leave the status text untouched.
                switch (item.salestatus) {
                    case 1:
                        holder.setTextView(R.id.status_tv, R.string.for_sale);
                        break;
                    case 2:
                        holder.setTextView(R.id.status_tv, R.string.onsell);
                        break;
                    case 3:
                        holder.setTextView(R.id.status_tv, R.string.out_of_print);
                        break;
                    case 4:
                        holder.setTextView(R.id.status_tv, R.string.rent_out);
                        break;
                    default:
                        break;
                }
                // Rows without an image URL get the default picture directly instead of a load.
                if (!TextUtils.isEmpty(item.image)) {
                    BitmapCacheManager.getInstance(OfficeBuildListActivity.this.context).displayImage(item.image, holder.getImageView(R.id.icon_iv), option);

                } else {
                    holder.setImageView(R.id.icon_iv, R.drawable.default_image_bg);
                }
            }
        };
    }

    private void initData() {
        // A next page asked for while a request is outstanding is ignored, not queued. A new
        // query (page 1), such as a keystroke typed during loading, is sent, and the reply to the
        // older one is dropped.
        if (!isLoading || mCurPage == 1) {//如果没有正在加载，或是新的查询
            isLoading = true;
            // A new list is made per call and stored in mParams; the reply callback compares its
            // own captured list with mParams by reference, so only the reply to the latest call
            // gets past that check.
            final List<HttpParam> params = new ArrayList<HttpParam>();
            mParams = params;
            // Only active filters are added; for example, price row 6 sets min 200 and max -1, so
            // only minprice=200 is sent.
            params.add(new HttpParam("pageSize", String.valueOf(PAGE_SIZE)));
            params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
            if (!TextUtils.isEmpty(App.cityId)) {
                params.add(new HttpParam("cityid", App.cityId));
            }
            if (!TextUtils.isEmpty(curKeyword)) {
                params.add(new HttpParam("name", curKeyword));
            }
            if (!TextUtils.isEmpty(curAreaid)) {
                params.add(new HttpParam("areaid", curAreaid));
            }
            if (!TextUtils.isEmpty(curAreazoneid)) {
                params.add(new HttpParam("areazoneid", curAreazoneid));
            }
            if (curMinprice >= 0) {
                params.add(new HttpParam("minprice", String.valueOf(curMinprice)));
            }
            if (curMaxprice >= 0) {
                params.add(new HttpParam("maxprice", String.valueOf(curMaxprice)));
            }
            if (curMinAreage >= 0) {
                params.add(new HttpParam("minAreage", String.valueOf(curMinAreage)));
            }
            if (curMaxAreage >= 0) {
                params.add(new HttpParam("maxAreage", String.valueOf(curMaxAreage)));
            }
            if (curSalestatus >= 0) {
                params.add(new HttpParam("salestatus", String.valueOf(curSalestatus)));
            }
            // The progress dialog is closed only by the reply to the latest query.
            CommonHelper.showProgress(this, R.string.isLoading);
            NetWorkManager.getInstance().queryOfficeBuilds(params, new NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    if (params != mParams) {
                        return;
                    }
                    isLoading = false;
                    CommonHelper.closeProgress();
                    if (data != null) {
                        try {
                            HomeHouseListBean bean = gson.fromJson(new String(data), HomeHouseListBean.class);
                            if (bean != null && bean.data != null) {
                                // Page info is read from the same reply's page field and parsed
                                // separately from the row data.
                                mPageBean = gson.fromJson(new JSONObject(new String(data)).optString("page"), PageBean.class);
                                // Page 1 replaces the rows and later pages append; the total label
                                // counts the loaded rows, not a server total.
                                if (mCurPage == 1)
                                    mLists.clear();
                                mLists.addAll(bean.data);
                                tv_total_house.setText(getString(R.string.promotional_count_house, String.valueOf(mLists.size())));
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure or a null reply the page number steps back, so
                            // the next bottom scroll asks for the same page again; it never goes
                            // below 1.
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

    /**
     * Loads the city's areas for the area filter; until a non-empty reply arrives, the area popup
     * shows no rows, and a failed or empty reply keeps any earlier lists.
     */
    private void getFiltrateCondition() {
        NetWorkManager.getInstance().getAreaListByCityId(1, 10000, App.cityId, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                try {
                    if (data != null) {
                        JSONObject jo = new JSONObject(new String(data));
                        List<CityAreaBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<CityAreaBean>>() {
                        }.getType());
                        if (tempList != null && tempList.size() > 0) {
                            mAreaList.clear();
                            // The placeholder and the unlimited row go first so that group row n
                            // and mAreaList index n refer to the same area.
                            mAreaList.add(new CityAreaBean());
                            mAreaGroupList.clear();
                            mAreaGroupList.add(unLimitBean);
                            for (CityAreaBean item : tempList) {
                                mAreaGroupList.add(new ItemBean(item.areaName));
                                mAreaList.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row position indexes mLists directly, and any exception, such as a position past its
        // end, is printed and the tap ignored; the detail screen receives the row's name and id as
        // extras.
        try {
            HomeHouseListBean.HomeHouseListItemBean bean = mLists.get(position);
            Intent intent = new Intent(context, HouseDetailActivity.class);
            intent.putExtra("name", bean.name);
            intent.putExtra("id", bean.id);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts only when scrolling stops with the last row visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {//到达底部
                    // Loads the next page only after page info has arrived, with no query pending
                    // and pages remaining; with totalPage 3, pages 2 and 3 load on two later
                    // bottom stops.
                    if (mPageBean != null && !isLoading && mCurPage < mPageBean.totalPage) {//如果没有正在加载而且还有下一页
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
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        // Header taps open the popup for their filter type; the back icon closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_area:
                showChoosePop((TextView) v, TYPE_AREA);
                break;
            case R.id.tv_salestatus:
                showChoosePop((TextView) v, TYPE_CONDITION);
                break;
            case R.id.tv_price:
                showChoosePop((TextView) v, TYPE_PRICE);
                break;
            case R.id.tv_acreage:
                showChoosePop((TextView) v, TYPE_ACREAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tapped header, fills the popup lists for the type and installs row listeners
     * that capture this type, replacing the previous ones, then shows the popup below the filter
     * bar.
     */
    private void showChoosePop(TextView tv, final int type) {
        resetFiltrateTv(tv);
        switch (type) {
            case TYPE_AREA:
                lvGroup.setVisibility(View.VISIBLE);

                // Area uses both lists: the groups are areas with row 0 preselected, and the zone
                // list stays empty until a group is tapped; if the area reply has not arrived,
                // both lists are empty.
                mGroupList.clear();
                if (mAreaGroupList.size() > 0) {
                    ItemBean bean = mAreaGroupList.get(0);
                    bean.choose = true;
                    mGroupList.addAll(mAreaGroupList);
                }
                mAdapterGroup.notifyDataSetChanged();

                mChildList.clear();
                mAdapterChild.notifyDataSetChanged();
                break;
            case TYPE_CONDITION:
                lvGroup.setVisibility(View.GONE);

                // Other filters hide the group list; the child rows are the same ItemBean objects
                // as the option list, so their choose flags persist until resetDataStatus clears
                // them on dismissal.
                mChildList.clear();
                mChildList.addAll(mConditionList);
                mAdapterChild.notifyDataSetChanged();
                break;
            case TYPE_PRICE:
                lvGroup.setVisibility(View.GONE);

                mChildList.clear();
                mChildList.addAll(mPriceList);
                mAdapterChild.notifyDataSetChanged();
                break;
            case TYPE_ACREAGE:
                lvGroup.setVisibility(View.GONE);

                mChildList.clear();
                mChildList.addAll(mAcreageList);
                mAdapterChild.notifyDataSetChanged();
                break;
            default:
                break;
        }

        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the area filter shows the group list, so only that branch acts.
                switch (type) {
                    case TYPE_AREA:
                        mChildList.clear();
                        curGroupPosition = position;
                        // Row 0 clears the area and zone and leaves the zone list empty; any other
                        // row selects the whole area at once and lists the unlimited row first,
                        // then its zones in areaZoneList order.
                        if (position != 0) {
                            mChildList.add(unLimitBean);
                            CityAreaBean item = mAreaList.get(position);
                            initDataByArea(item.id, null);
                            tvArea.setText(item.areaName);
                            if (item.areaZoneList != null && item.areaZoneList.size() > 0) {
                                for (CityAreaZoneBean bean : item.areaZoneList) {
                                    mChildList.add(new ItemBean(bean.zoneName));
                                }
                            }
                        } else {
                            initDataByArea(null, null);
                            tvArea.setText(R.string.area);
                        }
                        mAdapterChild.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

                // Only the tapped group row stays highlighted; this also clears the shared
                // unlimited row's flag.
                for (ItemBean bean : mGroupList) {
                    bean.choose = false;
                }
                mGroupList.get(position).choose = true;
                mAdapterGroup.notifyDataSetChanged();
            }
        });
        lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case TYPE_AREA:
                        CityAreaBean bean = mAreaList.get(curGroupPosition);
                        String areaid = bean.id;
                        // Zone row 0 means the whole area; row n maps to areaZoneList index n-1
                        // because the unlimited row sits in front.
                        if (position == 0) {
                            initDataByArea(areaid, null);
                            tvArea.setText(bean.areaName);
                        } else {
                            CityAreaZoneBean cazBean = bean.areaZoneList.get(position - 1);
                            String areazoneid = cazBean.id;
                            initDataByArea(areaid, areazoneid);
                            tvArea.setText(cazBean.zoneName);
                        }
                        break;
                    case TYPE_CONDITION:
                        String name = mConditionList.get(position).name;
                        tvSalestatus.setText(name);
                        // Row 0 turns the filter off, and initDataCondition then puts the default
                        // label back over the name just set; rows 1 and 2 send status 2 and 4, and
                        // rows past these keep the previous filter.
                        switch (position) {
                            case 0:
                                initDataCondition(-1);
                                break;
                            case 1:
                                initDataCondition(2);
                                break;
                            case 2:
                                initDataCondition(4);
                                break;
                            default:
                                break;
                        }
                        break;
                    case TYPE_PRICE:
                        name = mPriceList.get(position).name;
                        tvPrice.setText(name);
                        // Bounds of -1 are left out of the request: row 1 sends 0 to 50, and row 6
                        // sends only a minimum of 200; row 0 clears both and restores the default
                        // label.
                        switch (position) {
                            case 0:
                                initDataByPrice(-1, -1);
                                break;
                            case 1:
                                initDataByPrice(0, 50);
                                break;
                            case 2:
                                initDataByPrice(50, 80);
                                break;
                            case 3:
                                initDataByPrice(80, 100);
                                break;
                            case 4:
                                initDataByPrice(100, 150);
                                break;
                            case 5:
                                initDataByPrice(150, 200);
                                break;
                            case 6:
                                initDataByPrice(200, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case TYPE_ACREAGE:
                        name = mAcreageList.get(position).name;
                        tvAcreage.setText(name);
                        // Same scheme as price: row 3 sends 200 to 500, and row 5 sends only a
                        // minimum of 1000.
                        switch (position) {
                            case 0:
                                initDataByAreage(-1, -1);
                                break;
                            case 1:
                                initDataByAreage(0, 100);
                                break;
                            case 2:
                                initDataByAreage(100, 200);
                                break;
                            case 3:
                                initDataByAreage(200, 500);
                                break;
                            case 4:
                                initDataByAreage(500, 1000);
                                break;
                            case 5:
                                initDataByAreage(1000, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Single choice: every child row is cleared and then the tapped one is marked.
                for (ItemBean bean : mChildList) {
                    bean.choose = false;
                }
                mChildList.get(position).choose = true;
                mAdapterChild.notifyDataSetChanged();
            }
        });
        // Focusable so the popup takes touches and the back key while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(ll_choose);
    }

    /**
     * A keyword change starts a query at once, unlike the filter setters below.
     */
    private void initDataByName(String name) {
        mCurPage = 1;
        curKeyword = name;
        initData();
    }

    /**
     * These setters only store a filter and reset the page to 1, and the next initData call sends
     * it; a negative value turns the filter off and restores the header's default label.
     */
    private void initDataCondition(int salestatus) {
        mCurPage = 1;
        curSalestatus = salestatus;
        if (salestatus < 0) {
            tvSalestatus.setText(R.string.condition);
        }
    }

    /**
     * Unlike the other setters, this leaves tvArea alone, so callers set its text; a null zone
     * means the whole area.
     */
    private void initDataByArea(String areaid, String areazoneid) {
        mCurPage = 1;
        curAreaid = areaid;
        curAreazoneid = areazoneid;
    }

    private void initDataByPrice(int minprice, int maxprice) {
        mCurPage = 1;
        curMinprice = minprice;
        curMaxprice = maxprice;
        if (minprice < 0 && maxprice < 0) {
            tvPrice.setText(R.string.unit_price);
        }
    }

    private void initDataByAreage(int minAreage, int maxAreage) {
        mCurPage = 1;
        curMinAreage = minAreage;
        curMaxAreage = maxAreage;
        if (minAreage < 0 && maxAreage < 0) {
            tvAcreage.setText(R.string.house_area);
        }
    }

    /**
     * Both adapters highlight rows whose choose flag is set; they differ only in the background of
     * unchosen rows.
     */
    private void initPopAdapter() {
        mAdapterGroup = new CommonAdapter<ItemBean>(context, mGroupList, R.layout.item_new_house_title) {
            @Override
            public void convert(ViewHolder holder, ItemBean item) {
                holder.setTextView(R.id.tv_title, item.name);
                if (item.choose) {
                    holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FF0000"));
                    holder.getTextView(R.id.tv_title).setTextColor(Color.WHITE);
                } else {
                    holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#F5F6F8"));
                    holder.getTextView(R.id.tv_title).setTextColor(Color.BLACK);
                }
            }
        };
        mAdapterChild = new CommonAdapter<ItemBean>(context, mChildList, R.layout.item_new_house_title) {
            @Override
            public void convert(ViewHolder holder, ItemBean item) {
                holder.setTextView(R.id.tv_title, item.name);
                if (item.choose) {
                    holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FF0000"));
                    holder.getTextView(R.id.tv_title).setTextColor(Color.WHITE);
                } else {
                    holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.getTextView(R.id.tv_title).setTextColor(Color.BLACK);
                }
            }
        };
    }

    /**
     * Paints all four headers black with the normal arrow, then the given one orange with the
     * pressed arrow; null leaves none highlighted.
     */
    private void resetFiltrateTv(TextView tv) {
        Drawable drawable_normal = getResources().getDrawable(R.drawable.wb_sift_btn_icon_normal);
        Drawable drawable_pressed = getResources().getDrawable(R.drawable.wb_sift_btn_icon_pressed);
        for (TextView item : textViewList) {
            item.setTextColor(Color.parseColor("#000000"));
            item.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_normal, null);
        }
        if (tv != null) {
            tv.setTextColor(Color.parseColor("#FF6600"));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_pressed, null);
        }
    }

    /**
     * Clears choose flags on the stored option rows so the next popup opens unmarked; zone rows
     * are rebuilt on each group tap and need no clearing.
     */
    private void resetDataStatus() {
        for (ItemBean item : mAreaGroupList) {
            item.choose = false;
        }
        for (ItemBean item : mPriceList) {
            item.choose = false;
        }
        for (ItemBean item : mAcreageList) {
            item.choose = false;
        }
        for (ItemBean item : mConditionList) {
            item.choose = false;
        }
    }

    /**
     * One popup row: name is the displayed text, and choose drives the highlight in the popup
     * adapters.
     */
    class ItemBean {
        String id;
        String name;
        boolean choose = false;

        public ItemBean(String name) {
            this.name = name;
        }
    }
}
