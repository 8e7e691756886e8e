/*
 * Drives the home screen: a banner carousel, a one-page pager with radio-button indicators, and a
 * list of promoted houses. onCreateView inflates the layout into mView, and onActivityCreated
 * binds every view from it, so onResume and the click handlers depend on both having run. initData
 * sends two independent requests: one replaces mLists and refreshes the list adapter, the other
 * fills mBannerList and swaps the banner from bundled drawables to network image URLs in the same
 * order. Clicks open house detail, a web page, the city picker or the build search screen, and a
 * city returned from the picker triggers a reload.
 */
package com.quarirex.fmm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.BuildSearchActivity;
import com.quarirex.fmm.activity.CityListActivity;
import com.quarirex.fmm.activity.HouseDetailActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.activity.WebViewActivity;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.HomepageViewPagerAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HomeBannerBean;
import com.quarirex.fmm.entity.HomeHouseListBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ViewUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.MListView;
import com.quarirex.view.banner.ConvenientBanner;
import com.quarirex.view.banner.LocalImageHolderView;
import com.quarirex.view.banner.NetworkImageHolderView;
import com.quarirex.view.banner.holder.CBViewHolderCreator;
import com.quarirex.view.banner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Host cast in onAttach, so attaching to any activity other than MainActivity throws
     * ClassCastException; later passed as the context for the pager adapter.
     */
    private MainActivity activity;

    private ConvenientBanner mBanner;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private HomepageViewPagerAdapter mViewPagerAdapter;

    private ScrollView mScrollView;

    private MListView mListView;
    private CommonAdapter<HomeHouseListBean.HomeHouseListItemBean> mAdapter;
    /**
     * Tag values for the pager pages; initViewPager only applies PAGE_1.
     */
    public static final String PAGE_1 = "page1";
    public static final String PAGE_2 = "page2";

    /**
     * Sent as pageSize on every list request, paired with curPage.
     */
    private static final int PAGE_SIZE = 5;

    private View mView;

    /**
     * Sent as curPage in initData; nothing in this class changes it from 1.
     */
    private int curPage = 1;

    /**
     * Drawable IDs the banner shows until a network banner list replaces them.
     */
    private ArrayList<Integer> localImages = new ArrayList<Integer>();

    /**
     * Backing list handed to mAdapter; initData refills this same instance, and onResume checks
     * whether it is empty to decide whether to load.
     */
    public List<HomeHouseListBean.HomeHouseListItemBean> mLists = new ArrayList<HomeHouseListBean.HomeHouseListItemBean>();

    /**
     * Holds the banner beans in the same order as the URL list given to the banner, so a banner
     * click position indexes straight into it.
     */
    private List<HomeBannerBean> mBannerList = new ArrayList<HomeBannerBean>();

    private Gson gson = new Gson();

    private TextView tvCity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied;
        // kept in mView for the lookups in onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_home, null);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScrollView = (ScrollView) mView.findViewById(R.id.scrollview);

        mBanner = (ConvenientBanner) mView.findViewById(R.id.banner);

        // Sets the local pages first so the banner has content before the advertisement request
        // answers.
        initBannerLocalImage();

        mViewPager = (ViewPager) mView.findViewById(R.id.vPager);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.vpager_radio_group);

        // Keeps the indicator in step with swipes; the radio group listener set in initViewPager
        // does the reverse.
        mViewPager.setOnPageChangeListener(pageChangeListener);

        initViewPager();

        mListView = (MListView) mView.findViewById(R.id.home_lv);
        mListView.setOnItemClickListener(this);
        mListView.setEmpty(R.string.dont_have_data);
        // Must run before setAdapter, since mAdapter is null until initAdapter builds it.
        initAdapter();
        mListView.setAdapter(mAdapter);

        tvCity = (TextView) mView.findViewById(R.id.city_tv);
        tvCity.setOnClickListener(this);

        mView.findViewById(R.id.house_build_search_tv).setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty: after a successful load, returning to this screen
        // does not refetch, while a failed or empty response leaves it empty so the next resume
        // tries again.
        if (mLists.isEmpty()) {
            System.out.println("--HomeFragment onResume");
            initData();
        }

        // Makes the inner list unfocusable, because a ScrollView scrolls to bring a focused child
        // into view.
        mListView.getListview().setFocusable(false);

        mScrollView.scrollTo(10, 10);

        // Paired with stopTurning in onPause so the carousel only turns while the fragment is
        // resumed; 5000 is the interval argument.
        mBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopTurning();
    }

    /**
     * Three bundled drawables shown through LocalImageHolderView; their click handler is empty, so
     * tapping these pages does nothing.
     */
    private void initBannerLocalImage() {
        localImages.add(R.drawable.banner_1);
        localImages.add(R.drawable.banner_2);
        localImages.add(R.drawable.banner_3);

        mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {

            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages).setPageIndicator(new int[] { R.drawable.adview_page_tag_icon_n,
                R.drawable.adview_page_tag_icon_d }).setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * Replaces the banner pages with URL-backed holders; the click position is used as an index
     * into mBannerList, which initData filled in the same order as datas.
     */
    private void initBannerNetworkImage(final List<String> datas) {
        mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, datas).setPageIndicator(new int[] { R.drawable.adview_page_tag_icon_n, R.drawable.adview_page_tag_icon_d })
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        HomeBannerBean bean = mBannerList.get(position);

                        Intent intent = new Intent();
                        // A non-empty apartmentId opens the house detail screen keyed by that id;
                        // otherwise the bean's website opens in WebViewActivity, titled with the
                        // bean title or, if that is empty, R.string.detail.
                        if (!TextUtils.isEmpty(bean.apartmentId)) {
                            intent.setClass(getActivity(), HouseDetailActivity.class);
                            intent.putExtra("name", bean.title);
                            intent.putExtra("id", bean.apartmentId);
                        } else {
                            intent.setClass(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", TextUtils.isEmpty(bean.title) ? getActivity().getString(
                                    R.string.detail) : bean.title);
                            intent.putExtra("url", bean.website);
                        }
                        startActivity(intent);
                    }
                });
    }

    /**
     * Builds the pager from a one-element page list and adds one radio button per page.
     */
    private void initViewPager() {
        View page1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_page1, null);
        page1.setTag(PAGE_1);

        List<View> vList = new ArrayList<View>();
        vList.add(page1);

        for (int i = 0; i < vList.size(); i++) {
            RadioButton rbtn = new RadioButton(getActivity());
            rbtn.setButtonDrawable(R.drawable.btn_guid_block_s);
            // The button ID equals the page index, so checkedId in the listener below is passed to
            // setCurrentItem unchanged.
            rbtn.setId(i);
            rbtn.setPadding(5, 0, 5, 0);
            mRadioGroup.addView(rbtn);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mViewPager.setCurrentItem(checkedId);
            }
        });
        // Selects the first indicator; this fires the listener above before the pager adapter is
        // set.
        mRadioGroup.check(0);

        mViewPagerAdapter = new HomepageViewPagerAdapter(activity, vList);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Builds the adapter that renders each item of mLists with item_deals_new_house.
     */
    private void initAdapter() {
        // Built once and captured by convert, so every row shares the same fallback image for
        // failed loads.
        final DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnFail(getResources().getDrawable(R.drawable.default_image_bg)).build();

        mAdapter = new CommonAdapter<HomeHouseListBean.HomeHouseListItemBean>(getActivity(), mLists,
                R.layout.item_deals_new_house) {

            @Override
            public void convert(ViewHolder holder, HomeHouseListBean.HomeHouseListItemBean item) {
                holder.setTextView(R.id.title_tv, item.name);
                holder.setTextView(R.id.area_tv, item.givetime);
                // Price and unit are concatenated with no separator, e.g. price 120 with priceunit
                // "X" shows "120X".
                holder.setTextView(R.id.price_tv, new StringBuilder(String.valueOf(item.price)).append(item.priceunit)
                        .toString());
                holder.setTextView(R.id.address_tv, item.address);

                // Only salestatus values 1 to 4 set a status text; any other value leaves
                // status_tv as it was.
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

                // An empty image URL sets the default drawable directly instead of starting a
                // load.
                if (!TextUtils.isEmpty(item.image)) {
                    BitmapCacheManager.getInstance(getActivity()).displayImage(item.image, holder.getImageView(R.id.icon_iv),
                            option);
                } else {
                    holder.setImageView(R.id.icon_iv, R.drawable.default_image_bg);
                }
            }
        };
    }

    /**
     * Shows a progress dialog and sends the list and banner requests back to back; only the list
     * callback closes the dialog, and the two callbacks can arrive in either order.
     */
    public void initData() {
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(new HttpParam("pageSize", String.valueOf(PAGE_SIZE)));
        params.add(new HttpParam("curPage", String.valueOf(curPage)));

        // cityid is added only when App.cityId is non-empty; the banner request below passes
        // App.cityId as it is.
        if (!TextUtils.isEmpty(App.cityId)) {
            params.add(new HttpParam("cityid", App.cityId));
        }

        CommonHelper.showProgress(getActivity(), R.string.isLoading);
        NetWorkManager.getInstance().getPromotionalHoseList(params, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                // Closed before parsing, so the dialog goes away whether or not the response
                // parses.
                CommonHelper.closeProgress();
                try {
                    if (data != null) {
                        // new String(byte[]) decodes with the platform default charset; any
                        // exception during parsing or updating is caught below, leaving mLists and
                        // the list unchanged.
                        HomeHouseListBean bean = gson.fromJson(new String(data), HomeHouseListBean.class);

                        if (bean != null && bean.data != null) {
                            // Clears and refills the same list instance the adapter holds, so
                            // notifyDataSetChanged sees the new items.
                            mLists.clear();
                            mLists.addAll(bean.data);

                            mAdapter.notifyDataSetChanged();

                            // Runs after notifyDataSetChanged so the helper works on the updated
                            // item count.
                            ViewUtils.setListViewHeight(mListView.getListview());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        NetWorkManager.getInstance().getAdvertisementList(App.cityId, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                try {
                    if (data != null) {
                        JSONObject jo = new JSONObject(new String(data));
                        // The banner array sits under the "data" key; getString throws
                        // JSONException when that key is missing, which the catch below prints.
                        List<HomeBannerBean> tempList = gson.fromJson(jo.getString("data"),
                                new TypeToken<List<HomeBannerBean>>() {
                                }.getType());

                        // Rebuilds mBannerList and the URL list in one loop to keep their indices
                        // aligned; an empty response leaves the banner showing its current pages.
                        if (tempList != null) {
                            mBannerList.clear();
                            List<String> datas = new ArrayList<String>();
                            for (HomeBannerBean item : tempList) {
                                datas.add(item.imageUrl);
                                mBannerList.add(item);
                            }
                            if (datas.size() > 0) {
                                initBannerNetworkImage(datas);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing before onActivityCreated has bound tvCity; an empty or null name shows the
     * default city string.
     */
    public void setCurCity(String city) {
        if (tvCity != null) {
             if (!TextUtils.isEmpty(city)) {
                tvCity.setText(city);
            } else {
                tvCity.setText(R.string.shenzhen);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The click position indexes mLists directly; any exception, such as an out-of-range
            // index, is caught and printed instead of crashing.
            HomeHouseListBean.HomeHouseListItemBean bean = mLists.get(position);

            Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
            intent.putExtra("name", bean.name);
            intent.putExtra("id", bean.id);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.city_tv:
            Intent intent = new Intent(getActivity(),CityListActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
            break;

        case R.id.house_build_search_tv:
            startActivity(new Intent(getActivity(),BuildSearchActivity.class));
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for request 1 with a non-empty "city" extra; it updates the label
        // and reloads.
        if (resultCode == Activity.RESULT_OK) {
           if (requestCode == 1) {
                if (data != null) {
                    String city = data.getStringExtra("city");
                    if (!TextUtils.isEmpty(city)) {
                        tvCity.setText(city);
                        System.out.println("--HomeFragment onActivityResult");

                        // Reloads even when mLists already has items, unlike onResume, which loads
                        // only while it is empty.
                        initData();
                    }
                }
            }
        }
        
    }

    /**
     * Selecting page n checks the radio button whose ID is n, matching the IDs assigned in
     * initViewPager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            mRadioGroup.check(page);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
