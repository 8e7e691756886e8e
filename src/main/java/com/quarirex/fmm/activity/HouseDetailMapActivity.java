/*
 * Shows a house on a Baidu map as a labelled bubble marker at the lat/lon strings from the intent,
 * and searches nearby points of interest by category. A tap on one of the seven category tabs
 * clears the map and highlights that tab. It also stores the category's icon in mCurBD, starts a
 * nearby search keyed by the tab's text, and adds the house marker back. The result arrives in
 * poiListener, which draws every POI with mCurBD. Tapping a POI marker shows its name in an info
 * window and centres on it, and tapping the map hides it.
 */
package com.quarirex.fmm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;

import java.util.List;

public class HouseDetailMapActivity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private PoiSearch mPoiSearch;
	/**
	 * Order must match the tv_type0..tv_type6 cases in onClick, and tvs is filled in this same
	 * order.
	 */
	private int[] tvIds = { R.id.tv_type0, R.id.tv_type1, R.id.tv_type2,
			R.id.tv_type3, R.id.tv_type4, R.id.tv_type5, R.id.tv_type6 };
	private TextView[] tvs = null;
	private String title;

	private Marker mHouseMarker;
	private double mLat;
	private double mLon;
	private LatLng mLatLng;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_detail_map);
		title=getIntent().getStringExtra("title");
		mLat=ContextUtil.toDouble( getIntent().getStringExtra("lat"));
		mLon=ContextUtil.toDouble(getIntent().getStringExtra("lon"));
		mLatLng=new LatLng(mLat, mLon);
		initTitleBar(title);
		mMapView = (MapView) findViewById(R.id.mapview);
		// The MapView gets resume, pause and destroy calls from this activity's lifecycle methods
		// below.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapClickListener(this);
		mMapView.showZoomControls(false);
		mPoiSearch=PoiSearch.newInstance();
		// poiListener is a field initialiser, so it already exists when it is registered here.
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
		int length = tvIds.length;
		tvs = new TextView[length];
		for (int i = 0; i < length; i++) {
			tvs[i] = (TextView) findViewById(tvIds[i]);
			tvs[i].setOnClickListener(this);
		}
		// Icons are loaded once and reused. mCurBD stays null until a tab is tapped, but searches
		// only start from a tab tap, so result markers always get an icon.
		mBusBD = BitmapDescriptorFactory
				.fromResource(R.drawable.dingwei_gongjiao);
		mSubwayBD = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_ditie);

		mSchoolBD = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_xuexiao);

		mFoodBD = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_canyin);

		mHosiptalBD = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_yiyuan);

		mBankBD = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_yinhang);
		mShopBD=BitmapDescriptorFactory.fromResource(R.drawable.dingwei_gouwu);
		// Centres on the house at zoom level 16.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng, 16));
		showHouseMarker();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Releases the search object together with the map view.
		mPoiSearch.destroy();
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null result or any search error shows "no result" instead of drawing markers.
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				showMarker(result.getAllPoi());
			} else {
				ToastUtils.showLong(context, R.string.unfind_result);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	};

	/**
	 * Each POI becomes one marker centred on its location and titled with its name. That title is
	 * what showInfoWindow later displays.
	 */
	private void showMarker(List<PoiInfo> list) {
		if (list != null && list.size() > 0) {
			for (PoiInfo item : list) {
				MarkerOptions option = new MarkerOptions().icon(mCurBD)
						.position(item.location).title(item.name).anchor(0.5f, 0.5f);
				mBaiduMap.addOverlay(option);
			}

		} else {
			// A successful search with an empty list gets the same toast as a failed one.
			ToastUtils.showLong(context, R.string.unfind_result);
		}
	}
	private void showHouseMarker(){
		// The bubble is an ordinary Button rendered into a bitmap by fromView, so its text is the
		// house title.
		Button btn=new Button(context);
		btn.setBackgroundResource(R.drawable.white_bubble);
		btn.setText(title);
		btn.setTextColor(Color.GRAY);
		btn.setTextSize(20);
		BitmapDescriptor bd=BitmapDescriptorFactory.fromView(btn);
		MarkerOptions option = new MarkerOptions().icon(bd).position(mLatLng)
				.title(title).anchor(0.5f, 0.5f);
		// Kept so onMarkerClick can tell the house marker apart from POI markers. The cast is
		// needed because addOverlay returns the general Overlay type.
		mHouseMarker= (Marker) mBaiduMap.addOverlay(option);
	}
	
	BitmapDescriptor mBusBD,mSubwayBD,mSchoolBD,mFoodBD,mHosiptalBD,mBankBD,mShopBD,mCurBD;
	@Override
	public void onClick(View v) {
		// clear() removes every overlay, including earlier results and the house marker, which is
		// why showHouseMarker runs at the end.
		mBaiduMap.clear();
		for(TextView item:tvs){
			item.setSelected(false);
		}
		// The cast holds because this listener is only registered on the entries of tvs.
		TextView tv=(TextView)v;
		tv.setSelected(true);
		switch (v.getId()) {
		case R.id.tv_type0:
			mCurBD=mBusBD;
			break;
		case R.id.tv_type1:
			mCurBD=mSubwayBD;
			break;
		case R.id.tv_type2:
			mCurBD=mSchoolBD;
			break;
		case R.id.tv_type3:
			mCurBD=mFoodBD;
			break;
		case R.id.tv_type4:
			mCurBD=mHosiptalBD;
			break;
		case R.id.tv_type5:
			mCurBD=mBankBD;
			break;
		case R.id.tv_type6:
			mCurBD=mShopBD;
			break;

		default:
			break;
		}
		if(mLatLng!=null){
			PoiNearbySearchOption pnso=new PoiNearbySearchOption();
			// The tab's visible text is the search keyword, searched within 5000 metres, nearest
			// first, first page only (pages count from 0).
			pnso.keyword(tv.getText().toString());
			pnso.location(mLatLng);
			pnso.pageNum(0);
			pnso.radius(5000);
			pnso.sortType(PoiSortType.distance_from_near_to_far);
			mPoiSearch.searchNearby(pnso);
		}
		// Adds the house marker back right after clear(), before the asynchronous search result
		// arrives.
		showHouseMarker();
	}


	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The house marker opens no info window and does not recentre the map.
		if (marker != mHouseMarker) {
			showInfoWindow(marker);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
		}
		return false;
	}
	private void showInfoWindow(Marker marker) {
		Button btn=new Button(context);
		btn.setText(marker.getTitle());
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(20);
		btn.setBackgroundResource(R.drawable.bg_popwindow_kanfang);
		InfoWindow infoWindow=new InfoWindow(btn, marker.getPosition(), -47);
		mBaiduMap.showInfoWindow(infoWindow);
	}

}
