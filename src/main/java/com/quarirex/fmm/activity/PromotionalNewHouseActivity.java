/*
 * Shows a paged list of promotional new-house projects, with a keyword box and a popup of filters
 * for area, total price, room count and a "more" group (apartment type, decoration, sort). The
 * cur* fields hold the query state. Popup clicks only record into them through the initDataBy*
 * setters. Keyword edits, the confirm and reset buttons and scrolling to the end call initData,
 * which turns the fields into request parameters and fills mLists. In onCreate the popup adapters
 * are built before the popup window whose list views take them, and the list adapter exists before
 * the first query is sent.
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
import android.view.ViewGroup.LayoutParams;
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
import com.quarirex.fmm.entity.ApartmentTypeBean;
import com.quarirex.fmm.entity.CityAreaBean;
import com.quarirex.fmm.entity.CityAreaZoneBean;
import com.quarirex.fmm.entity.FixtureTypeBean;
import com.quarirex.fmm.entity.HomeHouseListBean;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionalNewHouseActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private static final int PAGESIZE = 10;// 每次加载条目的个数
	/**
	 * One-based page last asked for. The scroll listener raises it, every new query sets it back
	 * to 1, and a failed reply for a later page steps it back by one.
	 */
	private int mCurPage = 1;
	private ListView mListView;
	/**
	 * Paging info from the last parsed reply; null until then. Its totalPage bounds loading more,
	 * and its counts fills the total label.
	 */
	private PageBean mPageBean;
	private List<HttpParam> mParams;// 最新一次查询的参数
	private Gson gson = new Gson();
	/** 列表Adapter */
	private CommonAdapter<HomeHouseListBean.HomeHouseListItemBean> mAdapter;
	/**
	 * Rows shown by mAdapter; a page-1 reply replaces them and later pages append.
	 */
	public List<HomeHouseListBean.HomeHouseListItemBean> mLists = new ArrayList<HomeHouseListBean.HomeHouseListItemBean>();
	private View ll_choose;
	private TextView tvArea,tvPrice,tvRoom,tvMore;
	private TextView tv_total_house;
	/**
	 * The four filter tabs that resetFiltrateTv restyles together.
	 */
	private List<TextView> textViewList = new ArrayList<TextView>();
	private PopupWindow popupWindow;
	private ListView lvGroup,lvChild;
	private CommonAdapter<ItemBean> mAdapterGroup,mAdapterChild;
	/**
	 * Backing lists of the popup's two columns. Beans are copied in from the source lists below by
	 * reference, so a choose flag set in the popup lands on the source bean itself.
	 */
	private List<ItemBean> mGroupList = new ArrayList<ItemBean>(),mChildList = new ArrayList<ItemBean>();
	/**
	 * Index 0 holds an empty placeholder so that positions line up with mAreaGroupList, whose
	 * index 0 is the unlimited entry.
	 */
	List<CityAreaBean> mAreaList = new ArrayList<CityAreaBean>();
	/**
	 * Like mAreaList, these start with an empty bean matching the unlimited entry at index 0 of
	 * their child lists, so one child position indexes both lists.
	 */
	List<ApartmentTypeBean> mMoreHouseTypeList = new ArrayList<ApartmentTypeBean>();
	List<FixtureTypeBean> mMoreDecorationList = new ArrayList<FixtureTypeBean>();
	List<ItemBean> mAreaGroupList = new ArrayList<ItemBean>(),mPriceList = new ArrayList<ItemBean>();
	List<ItemBean> mRoomList = new ArrayList<ItemBean>();
	List<ItemBean> mMoreGroupList = new ArrayList<ItemBean>(),mMoreHouseTypeChildList = new ArrayList<ItemBean>()
			,mMoreDecorationChildList = new ArrayList<ItemBean>(),mMoreSortChildList = new ArrayList<ItemBean>();
	private ClearEditText etSearch;
	private static final int TYPE_AREA = 0,TYPE_PRICE = 1,TYPE_HUXING = 2,TYPE_MORE = 3;
	/**
	 * One shared instance sits at index 0 of several lists, so its choose flag shows in each of
	 * them.
	 */
	private ItemBean unLimitBean;
	
	
	/**
	 * Null, or -1 for the int fields, means the condition is left out of the request.
	 */
	private String curKeyword = null,curAreaid = null,curAreazoneid = null;
	private int curMinprice = -1,curMaxprice = -1;
	private int curRoom = -1,curOffice = -1;
	private String curTypeids = null,curFixtypeids = null,curOrderbycode = null,curOrderby = null;
	private int curGroupPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotional_new_house);
		initVariable();
		initView();
		initPopAdapter();
		initPopUpWindow();
		setAdapter();
		getFiltrateCondition();
		initDataByName(null);
	}
	
	/**
	 * 初始化基本数据
	 */
	private void initVariable(){
		// Price, room, "more" and sort entries come from resource arrays; the click handlers map
		// them by position, so the array order must match the switch cases.
		unLimitBean = new ItemBean(getString(R.string.unlimited));
		for(String item:getResources().getStringArray(R.array.totalprice)){
			mPriceList.add(new ItemBean(item));
		}
		
		for(String item:getResources().getStringArray(R.array.house_type)){
			mRoomList.add(new ItemBean(item));
		}
		
		for(String item:getResources().getStringArray(R.array.more_array)){
			mMoreGroupList.add(new ItemBean(item));
		}
		
		for(String item:getResources().getStringArray(R.array.sort)){
			mMoreSortChildList.add(new ItemBean(item));
		}
	}

	private void initView(){
		ll_choose = findViewById(R.id.ll_choose);
		tvArea = (TextView)findViewById(R.id.tv_area);
		tvPrice = (TextView)findViewById(R.id.tv_price);
		tvRoom = (TextView)findViewById(R.id.tv_room);
		tvMore = (TextView)findViewById(R.id.tv_more);
		mListView = (ListView) findViewById(R.id.lv_content);
		tv_total_house = (TextView) findViewById(R.id.tv_total_house);
		etSearch = (ClearEditText)findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a page-1 query. Replies to earlier keystrokes are dropped in
				// initData because mParams then points to a newer list.
				String keyword = s.toString();
				Log.d(TAG, "afterTextChanged--->"+keyword);
				initDataByName(keyword);
			}
		});
		
		textViewList.add(tvArea);
		textViewList.add(tvPrice);
		textViewList.add(tvRoom);
		textViewList.add(tvMore);
		
		tvArea.setOnClickListener(this);
		tvPrice.setOnClickListener(this);
		tvRoom.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	/**
	 * 初始化筛选PopUpWindow
	 */
	private void initPopUpWindow(){
		View contentView = getLayoutInflater().inflate(R.layout.pop_choose, null);
		popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A background drawable is set so that touching outside the popup or pressing back can
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Closing the popup in any way marks no tab and clears every highlight flag. The
				// conditions already recorded in the cur* fields stay and go out with the next
				// request of any kind.
				resetFiltrateTv(null);
				resetDataStatus();
			}
		});
		lvGroup = (ListView) contentView.findViewById(R.id.group_lv);
		lvGroup.setAdapter(mAdapterGroup);
		lvChild = (ListView) contentView.findViewById(R.id.child_lv);
		lvChild.setAdapter(mAdapterChild);
		
		contentView.findViewById(R.id.view_blank).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		contentView.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears every condition, the keyword included; the text shown in etSearch is not
				// changed here.
				curKeyword = null;
				curAreaid = null;
				curAreazoneid = null;
				curMinprice = -1;
				curMaxprice = -1;
				curRoom = -1;
				curOffice = -1;
				curTypeids = null;
				curFixtypeids = null;
				curOrderbycode = null;
				curOrderby = null;
				tvArea.setText(R.string.area);
				tvPrice.setText(R.string.total_price);
				tvRoom.setText(R.string.house_type);
				tvMore.setText(R.string.more);
				// The cleared conditions are sent from page 1.
				mCurPage = 1;
				initData();
				popupWindow.dismiss();
			}
		});
		
		contentView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the conditions gathered while the popup was open, from page 1.
				mCurPage = 1;
				initData();
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 设置Adapter
	 */
	private void setAdapter(){
		final DisplayImageOptions option = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_image_bg)
		.build();
		// Binds each house row: name, give time, price joined with its unit, address, a
		// sale-status label and a picture.
		mAdapter = new CommonAdapter<HomeHouseListBean.HomeHouseListItemBean>(context,mLists, R.layout.item_deals_new_house) {
			
			@Override
			public void convert(ViewHolder holder, HomeHouseListBean.HomeHouseListItemBean item) {
				holder.setTextView(R.id.title_tv, item.name);
				holder.setTextView(R.id.area_tv, item.givetime);
				holder.setTextView(R.id.price_tv, item.price+item.priceunit);
				holder.setTextView(R.id.address_tv, item.address);
				// Status codes 1 to 4 pick a label; any other value sets no text.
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
				}
				
				// An empty image URL shows the default picture at once; a failed load shows it
				// through the display option.
				if(!TextUtils.isEmpty(item.image)){
				BitmapCacheManager.getInstance(PromotionalNewHouseActivity.this.context).displayImage(item.image,holder.getImageView(R.id.icon_iv),option);
				}else{
					holder.setImageView(R.id.icon_iv, R.drawable.default_image_bg);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position indexes mLists directly, and the detail screen receives the
					// row's name and id.
					HomeHouseListBean.HomeHouseListItemBean bean = mLists.get(position);
					Intent intent = new Intent(context, HouseDetailActivity.class);
					intent.putExtra("name", bean.name);
					intent.putExtra("id", bean.id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 根据楼盘名称查询
	 */
	private void initDataByName(String name){
		// A keyword always starts a new query from page 1; a null or empty name leaves the name
		// parameter out.
		mCurPage = 1;
		curKeyword = name;
		initData();
	}
	
	/**
	 * 设置行政区域查询条件
	 */
	private void initDataByArea(String areaid,String areazoneid){
		// Only records the area. The request goes out on confirm or with the next initData call.
		mCurPage = 1;
		curAreaid = areaid;
		curAreazoneid = areazoneid;
	}
	
	/**
	 * 设置总价查询条件
	 */
	private void initDataByPrice(int minprice,int maxprice){
		mCurPage = 1;
		curMinprice = minprice;
		curMaxprice = maxprice;
		// Both bounds below zero is the unlimited choice, so the tab returns to its default title;
		// in other cases the click handler has already set the title.
		if(minprice<0&&maxprice<0){
			tvPrice.setText(R.string.total_price);
		}
	}
	
	/**
	 * 设置厅室数量查询条件
	 */
	private void initDataByRoom(int room,int office){
		mCurPage = 1;
		curRoom = room;
		curOffice = office;
		// As with price, both values below zero restore the tab's default title.
		if(room<0&&office<0){
			tvRoom.setText(R.string.house_type);
		}
	}
	
	/**
	 * 设置户型类型查询条件
	 */
	private void initDataByApartmentType(String typeids){
		// A null id leaves the typeids parameter out.
		mCurPage = 1;
		curTypeids = typeids;
	}
	
	/**
	 * 设置装修类型查询条件
	 */
	private void initDataByDecoration(String fixtypeids){
		mCurPage = 1;
		curFixtypeids = fixtypeids;
	}
	
	/**
	 * 设置排序条件
	 */
	private void initDataBySort(String orderbycode,String orderby){
		mCurPage = 1;
		// Clearing both sort values restores the "more" title before the fields are overwritten.
		if(TextUtils.isEmpty(orderbycode)&&TextUtils.isEmpty(orderby)){
			tvMore.setText(R.string.more);
		}
		curOrderbycode = orderbycode;
		curOrderby = orderby;
	}
	
	private boolean isLoading = false;
	/**
	 * 请求网络数据
	 */
	private void initData(){
		// While a request is pending, a next page is not asked for. A new query (page 1) is sent,
		// and the reply to the older one is dropped.
		if(!isLoading||mCurPage==1){
			// Set before sending so the scroll listener asks for no further page while this
			// request is pending.
			isLoading = true;
			final List<HttpParam> params = new ArrayList<HttpParam>();
			// mParams marks the newest request; each reply compares its own captured list with it.
			mParams = params;
			// For page 2 with a keyword this sends pageSize=10, curPage=2, cityid when set, and
			// name; other conditions follow only when they are set.
			params.add(new HttpParam("pageSize", String.valueOf(PAGESIZE)));
			params.add(new HttpParam("curPage", String.valueOf(mCurPage)));
			if(!TextUtils.isEmpty(App.cityId)){
				params.add(new HttpParam("cityid", App.cityId));
			}
			if(!TextUtils.isEmpty(curKeyword)){
				params.add(new HttpParam("name", curKeyword));
			}
			// Each price bound is sent on its own, so price position 1 sends only maxprice=1000000
			// and position 8 only minprice=10000000.
			if(curMinprice>=0){
				params.add(new HttpParam("minprice", String.valueOf(curMinprice)));
			}
			if(curMaxprice>=0){
				params.add(new HttpParam("maxprice", String.valueOf(curMaxprice)));
			}
			if(curRoom>=0){
				params.add(new HttpParam("room", String.valueOf(curRoom)));
			}
			if(curOffice>=0){
				params.add(new HttpParam("office", String.valueOf(curOffice)));
			}
			if(!TextUtils.isEmpty(curTypeids)){
				params.add(new HttpParam("typeids", curTypeids));
			}
			if(!TextUtils.isEmpty(curFixtypeids)){
				params.add(new HttpParam("fixtypeids", curFixtypeids));
			}
			// Sorting needs both a field and a direction; otherwise neither is sent.
			if(!TextUtils.isEmpty(curOrderbycode)&&!TextUtils.isEmpty(curOrderby)){
				params.add(new HttpParam("orderbycode", curOrderbycode));
				params.add(new HttpParam("orderby", curOrderby));
			}
			if(!TextUtils.isEmpty(curAreaid)){
				params.add(new HttpParam("areaid", curAreaid));
			}
			if(!TextUtils.isEmpty(curAreazoneid)){
				params.add(new HttpParam("areazoneid", curAreazoneid));
			}
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().getPromotionalHoseList(params, new NetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// A reply to a superseded request is ignored, leaving the progress dialog and
					// isLoading to the newer request's reply.
					if(params!=mParams){
						return;
					}
					CommonHelper.closeProgress();
					isLoading = false;
					JSONObject jo;
					if(data != null)
						try {
							jo = new JSONObject(new String(data));
							// A reply without a "page" key throws here and lands in the catch,
							// which steps the page back.
							mPageBean = gson.fromJson(jo.getString("page"),PageBean.class);
							HomeHouseListBean bean = gson.fromJson(new String(data), HomeHouseListBean.class);
							// With no rows the page counter steps back, so the next scroll asks
							// for the same page again; page 1 is never lowered.
							if(bean==null||bean.data==null)
							{
								if(mCurPage>1){
									mCurPage--;
								}
								return;
							}
							
							// Page 1 replaces the rows, since the conditions may have changed;
							// later pages append to them.
							if (mCurPage == 1) {
								mLists.clear();
							}
							mLists.addAll(bean.data);
							if(mPageBean!=null){
								// The total label shows the server's count of matches, not the
								// number of rows loaded.
								tv_total_house.setText(getString(R.string.promotional_count_house, String.valueOf(mPageBean.counts)));
							}
							
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							if(mCurPage>1){
								mCurPage--;
							}
						}
					else if(mCurPage>1){
						mCurPage--;
					}
				}
			});
		}
	}
	
	/**
	 * 获取查询条件
	 */
	private void getFiltrateCondition(){
		//获取行政区域列表
		NetWorkManager.getInstance().getAreaListByCityId(1, 10000, App.cityId, new NetResult() {
			
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				try {
					if(data!=null){
						JSONObject jo = new JSONObject(new String(data));
						List<CityAreaBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<CityAreaBean>>(){}.getType());
						// An empty or missing list keeps the previous choices. Otherwise both
						// lists are rebuilt, e.g. reply [A, B] gives mAreaGroupList [unlimited, A,
						// B] and mAreaList [empty, A, B].
						if(tempList!=null&&tempList.size()>0){
							mAreaList.clear();
							mAreaList.add(new CityAreaBean());
							mAreaGroupList.clear();
							mAreaGroupList.add(unLimitBean);
							for(CityAreaBean item:tempList){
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
		//获取户型分类
		NetWorkManager.getInstance().getApartmentTypeList(1, 10000, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				try {
					if(data!=null){
						JSONObject jo = new JSONObject(new String(data));
						List<ApartmentTypeBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<ApartmentTypeBean>>(){}.getType());
						// Same layout as the area lists: the unlimited entry and an empty bean at
						// index 0, then the types in reply order.
						if(tempList!=null&&tempList.size()>0){
							mMoreHouseTypeList.clear();
							mMoreHouseTypeChildList.clear();
							mMoreHouseTypeList.add(new ApartmentTypeBean());
							mMoreHouseTypeChildList.add(unLimitBean);
							for(ApartmentTypeBean item:tempList){
								mMoreHouseTypeChildList.add(new ItemBean(item.name));
								mMoreHouseTypeList.add(item);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//获取装修类型
		NetWorkManager.getInstance().getFixtureTypeList(1, 10000, new NetResult() {
			
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				try {
					if(data!=null){
						JSONObject jo = new JSONObject(new String(data));
						List<FixtureTypeBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<FixtureTypeBean>>(){}.getType());
						// Decoration types follow the same layout, so child position n maps to
						// mMoreDecorationList.get(n).
						if(tempList!=null&&tempList.size()>0){
							mMoreDecorationList.clear();
							mMoreDecorationChildList.clear();
							mMoreDecorationList.add(new FixtureTypeBean());
							mMoreDecorationChildList.add(unLimitBean);
							for(FixtureTypeBean item:tempList){
								mMoreDecorationChildList.add(new ItemBean(item.name));
								mMoreDecorationList.add(item);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.et_search:
			popupWindow.dismiss();
			break;
		case R.id.tv_area:
			showChoosePop((TextView)v,TYPE_AREA);
			break;
		case R.id.tv_price:
			showChoosePop((TextView)v,TYPE_PRICE);
			break;
		case R.id.tv_room:
			showChoosePop((TextView)v,TYPE_HUXING);
			break;
		case R.id.tv_more:
			showChoosePop((TextView)v,TYPE_MORE);
			break;
		}
	}
	
	/**
	 * 重置TextView状态
	 */
	private void resetFiltrateTv(TextView tv){
		// Every tab turns black with the normal arrow. The given tab, if any, then turns orange
		// with the pressed arrow; null leaves no tab marked.
		Drawable drawable_normal = getResources().getDrawable(R.drawable.wb_sift_btn_icon_normal);
		Drawable drawable_pressed = getResources().getDrawable(R.drawable.wb_sift_btn_icon_pressed);
		for(TextView item:textViewList){
			item.setTextColor(Color.parseColor("#000000"));
			item.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_normal, null);
		}
		if(tv!=null){
			tv.setTextColor(Color.parseColor("#FF6600"));
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_pressed, null);
		}
	}
	
	/**
	 * 重置筛选
	 */
	private void resetDataStatus(){
		// Clears the flag in every source list, since the popup columns hold the same bean
		// objects.
		for(ItemBean item:mMoreGroupList){
			item.choose = false;
		}
		for(ItemBean item:mAreaGroupList){
			item.choose = false;
		}
		for(ItemBean item:mPriceList){
			item.choose = false;
		}
		for(ItemBean item:mRoomList){
			item.choose = false;
		}
		for(ItemBean item:mMoreHouseTypeChildList){
			item.choose = false;
		}
		for(ItemBean item:mMoreDecorationChildList){
			item.choose = false;
		}
		for(ItemBean item:mMoreSortChildList){
			item.choose = false;
		}
	}
	
	/**
	 * 显示筛选条件
	 */
	private void showChoosePop(TextView tv,final int type){
		// Fills the columns for the chosen type, sets click listeners bound to that type, and
		// drops the popup down under the tab bar.
		resetFiltrateTv(tv);
		switch (type) {
		case TYPE_AREA:
			lvGroup.setVisibility(View.VISIBLE);
			mGroupList.clear();
			// The area group opens with its unlimited entry marked and an empty child column until
			// a group is clicked.
			if(mAreaGroupList.size()>0){
				ItemBean bean = mAreaGroupList.get(0);
				bean.choose = true;
				mGroupList.addAll(mAreaGroupList);
			}
			mAdapterGroup.notifyDataSetChanged();
			
			mChildList.clear();
			mAdapterChild.notifyDataSetChanged();
			break;
		case TYPE_PRICE:
			// Price and room use only the child column, so the group column is hidden.
			lvGroup.setVisibility(View.GONE);
			mChildList.clear();
			mChildList.addAll(mPriceList);
			mAdapterChild.notifyDataSetChanged();
			break;
		case TYPE_HUXING:
			lvGroup.setVisibility(View.GONE);
			mChildList.clear();
			mChildList.addAll(mRoomList);
			mAdapterChild.notifyDataSetChanged();
			break;
		case TYPE_MORE:
			lvGroup.setVisibility(View.VISIBLE);
			mGroupList.clear();
			// The "more" group always opens on its first entry, whose child list is the apartment
			// types.
			curGroupPosition = 0;
			ItemBean bean = mMoreGroupList.get(0);
			bean.choose = true;
			mGroupList.addAll(mMoreGroupList);
			mAdapterGroup.notifyDataSetChanged();
			
			mChildList.clear();
			mChildList.addAll(mMoreHouseTypeChildList);
			mAdapterChild.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		
		// Listeners are set again on each opening so that they capture the current type.
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				switch (type) {
				case TYPE_AREA:
					mChildList.clear();
					curGroupPosition = position;
					// Group 0 is unlimited and clears the area. Any other group records that area
					// with no zone and lists its zones after an unlimited entry at child index 0.
					if(position!=0){
						mChildList.add(unLimitBean);
						CityAreaBean item = mAreaList.get(position);
						initDataByArea(item.id, null);
						tvArea.setText(item.areaName);
						if(item.areaZoneList!=null&&item.areaZoneList.size()>0){
							for(CityAreaZoneBean bean:item.areaZoneList){
								mChildList.add(new ItemBean(bean.zoneName));
							}
						}
					}else{
						initDataByArea(null, null);
						tvArea.setText(R.string.area);
					}
					mAdapterChild.notifyDataSetChanged();
					break;
				case TYPE_MORE:
					mChildList.clear();
					curGroupPosition = position;
					switch (position) {
					case 0:
						mChildList.addAll(mMoreHouseTypeChildList);
						break;
					case 1:
						mChildList.addAll(mMoreDecorationChildList);
						break;
					case 2:
						mChildList.addAll(mMoreSortChildList);
						break;
					}
					mAdapterChild.notifyDataSetChanged();
					break;
				}
				
				
				
				// Moves the group highlight to the clicked row only.
				for(ItemBean item:mGroupList){
					item.choose = false;
				}
				mGroupList.get(position).choose = true;
				
				mAdapterGroup.notifyDataSetChanged();
				
			}
		});
		
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (type) {
				case TYPE_AREA:
					// curGroupPosition is the area group last clicked. Child 0 selects the whole
					// area and child n selects zone n-1, e.g. child 2 reads areaZoneList.get(1).
					CityAreaBean bean = mAreaList.get(curGroupPosition);
					String areaid = bean.id;
					String areazoneid;
					if(position==0){
						initDataByArea(areaid, null);
						tvArea.setText(bean.areaName);
					}else{
						CityAreaZoneBean cazBean = bean.areaZoneList.get(position-1);
						areazoneid  = cazBean.id;
						initDataByArea(areaid, areazoneid);
						tvArea.setText(cazBean.zoneName);
					}
					break;
				case TYPE_PRICE:
					String name = mPriceList.get(position).name;
					tvPrice.setText(name);
					// Positions map to fixed ranges, with -1 leaving a bound open: position 3
					// gives minprice 2000000 and maxprice 2500000.
					switch (position) {
					case 0:
						initDataByPrice(-1, -1);
						break;
					case 1:
						initDataByPrice(-1, 1000000);
						break;
					case 2:
						initDataByPrice(1000000,2000000);
						break;
					case 3:
						initDataByPrice(2000000,2500000);
						break;
					case 4:
						initDataByPrice(2500000,3000000);
						break;
					case 5:
						initDataByPrice(3000000,5000000);
						break;
					case 6:
						initDataByPrice(5000000,8000000);
						break;
					case 7:
						initDataByPrice(8000000,10000000);
						break;
					case 8:
						initDataByPrice(10000000,-1);
						break;
					}
					break;
				case TYPE_HUXING:
					String roomName = mRoomList.get(position).name;
					tvRoom.setText(roomName);
					// Position n from 1 to 5 asks for n rooms and leaves office out; position 0
					// clears both.
					switch (position) {
					case 0:
						initDataByRoom(-1, -1);
						break;
					case 1:
						initDataByRoom(1,-1);
						break;
					case 2:
						initDataByRoom(2,-1);
						break;
					case 3:
						initDataByRoom(3,-1);
						break;
					case 4:
						initDataByRoom(4,-1);
						break;
					case 5:
						initDataByRoom(5,-1);
						break;
					}
					break;
				case TYPE_MORE:
					String itemName;
					// curGroupPosition is the group of "more" shown (0 apartment type, 1 decoration,
					// 2 sort), and it decides how the child position is read.
					switch (curGroupPosition) {
					case 0:
						itemName = mMoreHouseTypeChildList.get(position).name;
						// Child 0 is the unlimited entry and clears the apartment type; other
						// positions send the id of the matching bean.
						if(position==0){
							initDataByApartmentType(null);
							tvMore.setText(R.string.more);
						}else{
							initDataByApartmentType(mMoreHouseTypeList.get(position).id);
							tvMore.setText(itemName);
						}
						
						break;
					case 1:
						itemName = mMoreDecorationList.get(position).name;
						if(position==0){
							initDataByDecoration(null);
							tvMore.setText(R.string.more);
						}else{
							initDataByDecoration(mMoreDecorationList.get(position).id);
							tvMore.setText(itemName);
						}
						break;
					case 2:
						itemName = mMoreSortChildList.get(position).name;
						// Position 0 clears the sort, and initDataBySort then restores the tab
						// title. Positions 1 to 4 pick price or begin-time order, descending
						// before ascending.
						switch (position) {
						case 0:
							initDataBySort(null,null);
							break;
						case 1:
							initDataBySort("PRICE", "DESC");
							tvMore.setText(itemName);
							break;
						case 2:
							initDataBySort("PRICE", "ASC");
							tvMore.setText(itemName);
							break;
						case 3:
							initDataBySort("BEGINTIME", "DESC");
							tvMore.setText(itemName);
							break;
						case 4:
							initDataBySort("BEGINTIME", "ASC");
							tvMore.setText(itemName);
							break;
						}
						break;
					}
					
					
					break;
				}
				// Moves the child highlight to the clicked row only.
				for(ItemBean item:mChildList){
					item.choose = false;
				}
				mChildList.get(position).choose = true;
				mAdapterChild.notifyDataSetChanged();
				
			}
		});
		
		// Focusable is set before showing because a PopupWindow applies it when shown; the popup
		// opens below ll_choose.
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(ll_choose);
	}
	
	/**
	 * 初始化适配器
	 */
	private void initPopAdapter(){
		// Both columns inflate the same row layout. A chosen row is red with white text; other
		// rows are grey in the group column and white in the child column.
		mAdapterGroup = new CommonAdapter<ItemBean>(context,mGroupList, R.layout.item_new_house_title) {
			@Override
			public void convert(ViewHolder holder, ItemBean item) {
				holder.setTextView(R.id.tv_title, item.name);
				if(item.choose){
					holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FF0000"));
					holder.getTextView(R.id.tv_title).setTextColor(Color.WHITE);
				}else{
					holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#F5F6F8"));
					holder.getTextView(R.id.tv_title).setTextColor(Color.BLACK);
				}
			}
		};
		
		mAdapterChild = new CommonAdapter<ItemBean>(context,mChildList, R.layout.item_new_house_title) {
			@Override
			public void convert(ViewHolder holder, ItemBean item) {
				holder.setTextView(R.id.tv_title, item.name);
				if(item.choose){
					holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FF0000"));
					holder.getTextView(R.id.tv_title).setTextColor(Color.WHITE);
				}else{
					holder.getTextView(R.id.tv_title).setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.getTextView(R.id.tv_title).setTextColor(Color.BLACK);
				}
			}
		};
	}
	
	/**
	 * Row of either popup column: name is the text shown and choose marks the highlighted row.
	 */
	class ItemBean{
		String id,name;
		boolean choose = false;
		
		public ItemBean(String name) {
			this.name = name;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 加载更多功能的代码
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Loads more only when a page has been parsed, no request is pending and pages
				// remain: with totalPage 3 and mCurPage 2, reaching the last row asks for page 3,
				// and at page 3 it stops.
				if(mPageBean!=null&&!isLoading&&mCurPage<mPageBean.totalPage){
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
