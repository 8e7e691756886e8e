/*
 * Shows a map that follows the device's location and marks the houses the server returns for the
 * area on screen; tapping a marker opens that house's details. Fixes arrive through mHandler,
 * which the App is given in onCreate: the first fix centers the map and every fix updates
 * mLat/mLon for the location button. Each finished map move calls onMapStatusChangeFinish, which
 * passes the visible bounds to initData. The reply replaces mList and all markers together, and
 * each marker keeps its index into mList for onMarkerClick. The room filter dialog and the search
 * screen's result feed the same reload and move paths.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.HomeHouseListBean;
import com.quarirex.fmm.entity.LocationInfo;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.ContextUtil;
import com.google.gson.Gson;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class MapFindHouseActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    private App mApp;

    private MapView mMapView;

    private BaiduMap mBaiduMap;
    private TextView tvResult;

    /**
     * -1 means no fix yet. The location button checks both values and does nothing until mHandler
     * has stored a first fix.
     */
    private double mLat = -1;
    private double mLon = -1;

    private static final float DEFAULT_ZOOM_LEVEL = 16f;
    /**
     * Only the first fix recenters the map. Later fixes just move the location dot, so a user who
     * pans away is not pulled back each time a new fix arrives.
     */
    private boolean isFirstLocation = true;

    private Gson gson = new Gson();
    /**
     * Houses of the last loaded area. Markers hold indexes into this list, so initData replaces it
     * only together with clearing and redrawing every marker.
     */
    private List<HomeHouseListBean.HomeHouseListItemBean> mList = new ArrayList<HomeHouseListBean.HomeHouseListItemBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_find_house);
        tvResult = (TextView) findViewById(R.id.result_tv);
        // The list is still empty here, so the counter reads zero until the first reply arrives.
        tvResult.setText(context.getString(R.string.map_search_count_values, mList.size()));

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        findViewById(R.id.filtrate_tv).setOnClickListener(this);
        findViewById(R.id.location_iv).setOnClickListener(this);

        mApp = (App) getApplication();
        // The handler is registered before location starts so the first fix reaches it. onDestroy
        // unregisters it, and onPause/onResume stop and restart location while the screen is
        // hidden.
        mApp.regestMyLocationListenerHandler(mHandler);
        mApp.startLocation(true);

        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        mApp.startLocation(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        mApp.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mApp.unRegestMyLocationListenerHandler(mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            this.finish();
            break;
        case R.id.search_tv:
            Intent intent = new Intent(context, BuildSearchActivity.class);
            // The place picked on the search screen comes back to onActivityResult, which moves
            // the map there.
            intent.addFlags(BuildSearchActivity.FLAG_MAP_FIND_HOUSE);
            this.startActivityForResult(intent, 0);
            break;
        case R.id.filtrate_tv:
            showFiltrate();
            break;
        case R.id.location_iv:
            if (mLat != -1 && mLon != -1) {
                // Recenters on the last stored fix at zoom 16, the same level used for the first
                // fix.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon),
                        DEFAULT_ZOOM_LEVEL));
            }
            break;
        }
    }

    private void showFiltrate() {
        // The dialog and its views are inflated anew on each open, so the radio buttons do not
        // show the current mRoom.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_map_find_house_filter, null);
        final AlertDialog filterDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.room_rg);
        // mRoom changes as soon as a button is checked. Closing with close_tv does not reload, but
        // the choice still applies to the next reload after the map moves.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.room1_rb:
                    mRoom = 1;
                    break;
                case R.id.room2_rb:
                    mRoom = 2;
                    break;
                case R.id.room3_rb:
                    mRoom = 3;
                    break;
                case R.id.room4_rb:
                    mRoom = 4;
                    break;
                case R.id.room5_rb:
                    mRoom = 5;
                    break;
                }
            }
        });

        view.findViewById(R.id.close_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
        // Reset clears the room choice, confirm keeps it; both reload the houses of the map area shown.
        view.findViewById(R.id.reset_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRoom = -1;
                filterDialog.dismiss();
                onMapStatusChangeFinish(mBaiduMap.getMapStatus());
            }
        });
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
                onMapStatusChangeFinish(mBaiduMap.getMapStatus());
            }
        });
        filterDialog.show();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // App.MSG_LOCATION is the message code this handler expects from the application's
            // location listener. Any other code is ignored.
            case App.MSG_LOCATION:
                LocationInfo info = (LocationInfo) msg.obj;
                mLat = info.lat;
                mLon = info.lon;
                MyLocationData locData = new MyLocationData.Builder().accuracy(0)
                        .direction(100).latitude(mLat).longitude(mLon).build();
                if (mBaiduMap != null) {
                    mBaiduMap.setMyLocationData(locData);
                }
                if (isFirstLocation) {
                    isFirstLocation = false;
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon),
                            DEFAULT_ZOOM_LEVEL));
                }
                break;
            }
        }
    };

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // The visible area's southwest and northeast corners become the server's left-down and
        // right-up points. For example, a view spanning latitudes 39.90 to 39.92 sends leftdownlat
        // 39.90 and rightuplat 39.92.
        LatLngBounds latLngBounds = mapStatus.bound;
        LatLng northeast = latLngBounds.northeast;
        LatLng southwest = latLngBounds.southwest;

        initData(southwest.latitude, southwest.longitude, northeast.latitude, northeast.longitude);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    private String mMinPrice = null;
    private String mMaxPrice = null;
    private String mMinArea = null;
    private String mMaxArea = null;
    /**
     * -1 means no room filter. The radio group sets 1 to 5, and initData sends it; the price and
     * area fields are not sent.
     */
    private int mRoom = -1;

    private void initData(double leftdownlat, double leftdownlng, double rightuplat, double rightuplng) {
        List<HttpParam> params = new ArrayList<HttpParam>();
        // Only page 1 of size 100 is asked for, so a crowded area shows at most 100 markers and
        // the counter never goes past 100.
        params.add(new HttpParam("pageSize", String.valueOf(100)));
        params.add(new HttpParam("curPage", String.valueOf(1)));

        params.add(new HttpParam("leftdownlat", String.valueOf(leftdownlat)));
        params.add(new HttpParam("leftdownlng", String.valueOf(leftdownlng)));
        params.add(new HttpParam("rightuplat", String.valueOf(rightuplat)));
        params.add(new HttpParam("rightuplng", String.valueOf(rightuplng)));
        if (mRoom != -1) {
            params.add(new HttpParam("room", String.valueOf(mRoom)));
        }
        NetWorkManager.getInstance().getHomeHouseList(params, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                // Null data, a reply without data, or a parse failure leaves the previous list and
                // markers on screen.
                if (data != null) {
                    try {
                        HomeHouseListBean bean = gson.fromJson(new String(data), HomeHouseListBean.class);
                        if (bean != null && bean.data != null) {
                            mList.clear();
                            mList.addAll(bean.data);
                            // Removing every overlay before drawing keeps old markers, whose
                            // indexes point into the replaced list, from being tapped.
                            mBaiduMap.clear();
                            tvResult.setText(context.getString(R.string.map_search_count_values, mList.size()));
                            showMarker();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showMarker() {
        // One inflated view is reused. fromView takes a bitmap of it on each call, so every marker
        // shows the name set just before.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_house_marker, null);
        TextView tvCount = (TextView) view.findViewById(R.id.count_tv);
        TextView tvName = (TextView) view.findViewById(R.id.name_tv);
        HomeHouseListBean.HomeHouseListItemBean bean = null;
        for (int i = 0; i < mList.size(); i++) {
            bean = mList.get(i);
            tvCount.setText("1000");
            tvName.setText(bean.name);
            MarkerOptions option = new MarkerOptions()
                    .position(new LatLng(ContextUtil.toDouble(bean.lat), ContextUtil.toDouble(bean.lon)))
                    .icon(BitmapDescriptorFactory.fromView(view));
            Bundle bundle = new Bundle();
            // The index lets onMarkerClick find this marker's house in mList.
            bundle.putInt("position", i);
            option.extraInfo(bundle);

            mBaiduMap.addOverlay(option);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing lat or lng falls back to -1 and the map still moves there.
        if (resultCode == RESULT_OK && data != null) {
            double lat = data.getDoubleExtra("lat", -1);
            double lng = data.getDoubleExtra("lng", -1);
            // newLatLng keeps the current zoom, unlike the location button, which also sets zoom
            // 16.
            LatLng latLng = new LatLng(lat, lng);
            if (mBaiduMap != null) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            int position = bundle.getInt("position", -1);
            // A missing index gives -1, and any value outside mList is ignored, so such taps open
            // nothing.
            if (position > -1 && position < mList.size()) {
                HomeHouseListBean.HomeHouseListItemBean bean = mList.get(position);
                Intent intent = new Intent();
                intent.setClass(context, HouseDetailActivity.class);
                intent.putExtra("name", bean.name);
                intent.putExtra("id", bean.id);
                startActivity(intent);
            }
        }
        return false;
    }
}
