/*
 * Displays one property listing and lets the user act on it. onCreate binds the views, registers
 * this activity as click and radio listener, then calls initData, which sends four separate
 * requests keyed by the "id" extra: detail, videos, news and the visit-time setting. Each callback
 * fills its own part of the screen or a field, in no fixed order. The detail response is parsed
 * into mBean, and setupView spreads it over helper methods that build the markers, house-type
 * cards and key/value rows. onResume re-reads favourite and subscription state into mAttentionId
 * and mSubId, which the toggle methods use to choose between add and cancel, while onClick routes
 * taps to other screens, popups and dialogs.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.HouseDetailBean;
import com.quarirex.fmm.entity.HouseDynamicBean;
import com.quarirex.fmm.entity.HouseTypeBean;
import com.quarirex.fmm.entity.PicBean;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.fmm.entity.VideoShowHouseBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.HouseTypeView;
import com.quarirex.view.MarkerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * pushtype codes sent to and read from the subscription service; showSubscDialog maps its two
     * checkboxes onto them: app only gives 1, SMS only gives 2, both give 3.
     */
    private static final int TYPE_SUB_APP = 1;
    private static final int TYPE_SUB_SMS = 2;
    private static final int TYPE_SUB_APP_SMS = 3;
    private static final int VIDEO_MAX_SHOW = 3;
    /**
     * Popup kinds for showPop: YONG gives a blue popup with the icon hidden, HUI gives a red popup
     * with the icon shown.
     */
    private static final int YONG = 1;
    private static final int HUI = 2;
    private LinearLayout planDetailLayout;
    private LinearLayout houseFaciLayout;
    private TextView tvPageNum;
    private TextView tvDesc;
    private TextView tvPrice;
    private TextView tvSalestatus;
    private LinearLayout mMarkerLl;
    private TextView tvOpenHouseTime;
    private TextView tvGaveHouseTime;
    private TextView tvAddress;
    private LinearLayout mHouseTypeLl;
    private ImageView ivImage;
    private TextView tvVideoDes;
    private ImageView ivVideo;
    private TextView tvDynamicContent;
    private TextView tvDynamicTime;
    private TextView tvHouseTypeMore;
    private RadioGroup mRadioGroup;
    private TextView tvDynamicTitle;
    private String id;
    private String title;
    /**
     * Parsed detail response, null until the detail callback parses successfully; click handlers
     * that read it test for null because a tap can come before the response arrives.
     */
    private HouseDetailBean mBean;
    private ImageView ivAttention;
    private View rlVideo;
    //户型区域颜色
    private int[] colorIds = {R.color.house_mark1, R.color.house_mark2,  R.color.house_mark3,
            R.color.house_mark4, R.color.house_mark5, R.color.house_mark6, R.color.house_mark7,
            R.color.house_mark8, R.color.house_mark9, R.color.house_mark10, R.color.house_mark11};

    //户型区域文字内容
    private int[] textIds = {R.string.house_mark1, R.string.house_mark2,  R.string.house_mark3,
            R.string.house_mark4,  R.string.house_mark5, R.string.house_mark6,  R.string.house_mark7,
            R.string.house_mark8,  R.string.house_mark9,  R.string.house_mark10,  R.string.house_mark11};

    /**
     * Filled by the network callbacks, each list cleared before refilling so a second response
     * replaces rather than appends; the first entry of mVideos and mDynamic drives the preview
     * rows and the taps on them.
     */
    private List<HouseTypeBean> mHouseTypes = new ArrayList<>();
    private List<VideoShowHouseBean> mVideos = new ArrayList<>();
    private List<HouseDynamicBean> mDynamic = new ArrayList<>();

    /**
     * Popup texts set in setupView; yongContent is only filled for brokers and stays null for
     * everyone else.
     */
    private String huiContent = null;
    private String yongContent = null;
    private Gson gson = new Gson();
    LayoutInflater inflater = null;
    private String mHousePhoneNo;
    /**
     * Contact list copied from the detail response and handed on as a Serializable extra to the
     * house-type screens.
     */
    private List<HouseDetailBean.ManagerBean> mHousePhoneNos = new ArrayList<>();
    /**
     * Server id of the favourite record; empty or null means not favourited, so
     * updateHouseAttention adds when it is empty and cancels by this id otherwise.
     */
    private String mAttentionId = null;
    /**
     * Server id of the subscription record; when set, updateHouseSub sends it as the "id"
     * parameter, and when empty the id returned by a successful add is stored here.
     */
    private String mSubId = null;
    /**
     * Current push choice; the default TYPE_SUB_APP preselects app push in the dialog until
     * querySub returns a different pushtype.
     */
    private int mPushType = TYPE_SUB_APP;
    /**
     * Filled from the setup query with optInt, so it stays 0 if that request fails, its key is
     * missing, or the filing tap happens before the response; passed to ClientReportActivity.
     */
    private int notarrivaltime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        // The "name" extra gives a title before any data arrives; setupView later replaces it with
        // the name from the server.
        title = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.house_detail);
        }
        initTitleBar(title);
        // The title bar's right button becomes the share button, handled by the right_btn case in
        // onClick.
        Button btnRight = (Button) findViewById(R.id.right_btn);
        btnRight.setBackgroundResource(R.drawable.bg_share);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
        inflater = LayoutInflater.from(this);
        ivImage = (ImageView) findViewById(R.id.image_iv);
        ivImage.setOnClickListener(this);
        tvPageNum = (TextView) findViewById(R.id.pagenumber_tv);
        tvDesc = (TextView) findViewById(R.id.desc_tv);
        tvPrice = (TextView) findViewById(R.id.price_tv);
        tvSalestatus = (TextView) findViewById(R.id.salestatus_tv);
        mMarkerLl = (LinearLayout) findViewById(R.id.marker_ll);
        tvOpenHouseTime = (TextView) findViewById(R.id.open_house_time_tv);
        tvGaveHouseTime = (TextView) findViewById(R.id.gave_house_time_tv);
        tvAddress = (TextView) findViewById(R.id.address_tv);
        tvAddress.setOnClickListener(this);
        ivVideo = (ImageView) findViewById(R.id.video_look_house_iv);
        tvVideoDes = (TextView) findViewById(R.id.video_look_house_tv);
        ivVideo.setOnClickListener(this);
        tvVideoDes.setOnClickListener(this);
        tvDynamicTitle = (TextView) findViewById(R.id.dynamic_title_tv);
        tvDynamicContent = (TextView) findViewById(R.id.dynamic_content_tv);
        tvDynamicTime = (TextView) findViewById(R.id.dynamic_time_tv);
        findViewById(R.id.dynamic_layout).setOnClickListener(this);
        findViewById(R.id.dynamic_more_tv).setOnClickListener(this);
        rlVideo = findViewById(R.id.video_rl);
        mHouseTypeLl = (LinearLayout) findViewById(R.id.house_type_layout);
        tvHouseTypeMore = (TextView) findViewById(R.id.house_type_more_tv);
        tvHouseTypeMore.setOnClickListener(this);
        planDetailLayout = (LinearLayout) findViewById(R.id.plan_detail_layout);
        houseFaciLayout = (LinearLayout) findViewById(R.id.house_faci_layout);
        mRadioGroup = (RadioGroup) findViewById(R.id.plan_fac_rg);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check fires onCheckedChanged at once and the
        // screen starts with the plan tab shown and the facilities tab hidden.
        mRadioGroup.check(R.id.plan_detail_rb);
        ivAttention = (ImageView) findViewById(R.id.attention_iv);
        findViewById(R.id.attention_ll).setOnClickListener(this);
        findViewById(R.id.telephone_ll).setOnClickListener(this);
        findViewById(R.id.reservation_ll).setOnClickListener(this);
        findViewById(R.id.video_look_house_more_tv).setOnClickListener(this);

        // Called last because every callback in initData writes into views found above.
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // This id is reused by every request below and passed to each child screen; the four
        // requests run at once and may answer in any order.
        id = getIntent().getStringExtra("id");
        // The progress dialog covers only the detail request and is closed in its callback whether
        // or not data came back.
        CommonHelper.showProgress(this, R.string.isLoading);
        NetWorkManager.getInstance().getHouseDetail(id, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                // Null data leaves the detail part of the screen unfilled; any parse or display
                // exception is printed and swallowed.
                if (data != null) {
                    try {
                        String json = new String(data);
                        mBean = gson.fromJson(json, HouseDetailBean.class);
                        setupView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //视频看房
        NetWorkManager.getInstance().queryVedios(1, 10, id, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                if (data != null) {
                    try {
                        // The response is an object whose "data" field holds a JSON array, which
                        // Gson turns into the list; a missing "data" key throws JSONException and
                        // leaves the list unchanged.
                        JSONObject jo = new JSONObject(new String(data));
                        List<VideoShowHouseBean> tempList = gson.fromJson(jo.getString("data"),
                                new TypeToken<List<VideoShowHouseBean>>() {
                        }.getType());
                        mVideos.clear();
                        if (tempList != null) {
                            mVideos.addAll(tempList);
                        }
                        // Only the first video is previewed, and the video row is made visible
                        // only when at least one video came back.
                        if (!mVideos.isEmpty()) {
                            VideoShowHouseBean bean = mVideos.get(0);
                            BitmapCacheManager.getInstance(context).displayImage(bean.image,
                                    ivVideo);
                            tvVideoDes.setText(bean.desction);
                        }
                        if (mVideos.size() > 0) {
                            rlVideo.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //房源动态
        NetWorkManager.getInstance().queryNewsList(1, 10, id, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                if (data != null) {
                    try {
                        // Same response shape as the video query: an object with a JSON array
                        // under "data".
                        JSONObject jo = new JSONObject(new String(data));
                        List<HouseDynamicBean> tempList = gson.fromJson(jo.getString("data"),
                                new TypeToken<List<HouseDynamicBean>>() {
                        }.getType());
                        mDynamic.clear();
                        if (tempList != null) {
                            mDynamic.addAll(tempList);
                        }
                        if (!mDynamic.isEmpty()) {
                            HouseDynamicBean bean = mDynamic.get(0);
                            tvDynamicTitle.setText(bean.title);
                            // The row's second line shows the item's author field.
                            tvDynamicContent.setText(bean.author);
                            tvDynamicTime.setText(bean.newstime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //获取系统规定的未到访时间
        NetWorkManager.getInstance().queryPutonRecordsSetup(id, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        // getJSONObject throws when "data" is missing, while optInt returns 0 when
                        // "notarrivaltime" is missing.
                        notarrivaltime = jo.getJSONObject("data").optInt(
                                "notarrivaltime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both queries run on every resume, so after the user logs in through LoginActivity and
        // returns, the favourite icon and the subscription state are loaded.
        queryHouseAttention();
        queryHouseSub();
    }

    /**
     * 查询是否收藏
     */
    private void queryHouseAttention() {
        if (App.isLogin) {
            // Only retCode "0" with a non-empty data array counts as favourited; the first
            // record's id is kept and the icon switches to the pressed image.
            NetWorkManager.getInstance().queryAttention(mAck.userId, 1, id, -1, -1, new
                    NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    if (data != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(data));
                            String retCode = jo.optString("retCode");
                            if ("0".equals(retCode)) {
                                JSONArray array = jo.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    jo = array.getJSONObject(0);

                                    mAttentionId = jo.optString("id");
                                    ivAttention.setImageResource(R.drawable.iv_collect_press);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 查询是否订阅
     */
    private void queryHouseSub() {
        if (App.isLogin) {
            // Only retCode "0" with a non-empty data array counts as subscribed; pushtype falls
            // back to TYPE_SUB_APP when the record has none.
            NetWorkManager.getInstance().querySub(mAck.userId, 1, id, new NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    if (data != null) {
                        try {
                            JSONObject jo = new JSONObject(new String(data));
                            String retCode = jo.optString("retCode");
                            if ("0".equals(retCode)) {
                                JSONArray array = jo.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    jo = array.getJSONObject(0);
                                    mSubId = jo.optString("id");
                                    mPushType = jo.optInt("pushtype", TYPE_SUB_APP);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新订阅
     */
    private void updateHouseSub() {
        // Sends a form-style request with type fixed at "1" and baseid set to this house id;
        // unlike cancelSub it shows no progress dialog.
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
        params.add(new HttpParam("type", String.valueOf(1)));
        params.add(new HttpParam("baseid", String.valueOf(id)));
        params.add(new HttpParam("pushtype", String.valueOf(mPushType)));
        // The "id" parameter is only present for an existing subscription; without it the request
        // adds a new one.
        if (!TextUtils.isEmpty(mSubId)) {
            params.add(new HttpParam("id", mSubId));
        }
        NetWorkManager.getInstance().addOrUpdateSub(params, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            // For a new subscription the response's "data" field carries its id,
                            // kept so a later empty selection can cancel it.
                            if (TextUtils.isEmpty(mSubId)) {
                                mSubId = jo.optString("data");
                            }
                            ToastUtils.showLong(context, R.string.send_success);
                        } else {
                            ToastUtils.showLong(context, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 取消订阅
     */
    private void cancelSub() {
        // Called only when mSubId is non-empty, from the dialog's OK button with both boxes
        // unchecked.
        CommonHelper.showProgress(this, R.string.sending);
        NetWorkManager.getInstance().cancelSub(mSubId, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            // Clearing the id makes the next OK with a box checked send a request
                            // without "id", and stops a second cancel for the same record.
                            mSubId = null;
                            ToastUtils.showLong(context, R.string.send_success);
                        } else {
                            ToastUtils.showLong(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 更新收藏
     */
    private void updateHouseAttention() {
        // Guests are sent to login; ContextUtil.isFastClick then filters rapid repeated taps so
        // one press sends one request.
        if (!App.isLogin) {
            startActivity(new Intent(context, LoginActivity.class));
        } else if (!ContextUtil.isFastClick()) {
            CommonHelper.showProgress(this, R.string.sending);
            // An empty mAttentionId means not favourited, so the tap adds; otherwise it cancels
            // the stored record.
            if (TextUtils.isEmpty(mAttentionId)) {
                NetWorkManager.getInstance().addAttention(mAck.userId, 1, id, new NetResult() {
                    @Override
                    public void onResult(int callingId, int reNet, byte[] data) {
                        CommonHelper.closeProgress();
                        if (data != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(data));
                                String retCode = jo.optString("retCode");
                                String message = jo.optString("message");
                                if ("0".equals(retCode)) {
                                    // The new favourite's id comes back in "data" and is needed
                                    // for a later cancel.
                                    mAttentionId = jo.optString("data");
                                    ivAttention.setImageResource(R.drawable.iv_collect_press);
                                    ToastUtils.showLong(context, R.string.attention_succ);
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
            } else {
                NetWorkManager.getInstance().cancelAttention(mAttentionId, new NetResult() {
                    @Override
                    public void onResult(int callingId, int reNet, byte[] data) {
                        CommonHelper.closeProgress();
                        if (data != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(data));
                                String retCode = jo.optString("retCode");
                                String message = jo.optString("message");
                                if ("0".equals(retCode)) {
                                    ivAttention.setImageResource(R.drawable.iv_collect_normal);
                                    // Cleared so the next tap adds again.
                                    mAttentionId = null;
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
        }
    }


    private void setupView() {
        // The body runs inside one try, so a null anywhere in the nested data, such as a missing
        // bdOther or picList, ends setupView at that point and leaves the later sections unfilled.
        try {
            if (mBean != null) {
                // The server name replaces the intent title, refreshes the title bar, and is the
                // title later used by the share text and child screens.
                title = mBean.data.bd.name;
                initTitleBar(title);
                mHousePhoneNo = mBean.data.bd.phoneno;
                // The contact list is replaced only when the response carries one; otherwise the
                // previous list stays.
                if (mBean.data.bdOther.managerList != null) {
                    mHousePhoneNos.clear();
                    mHousePhoneNos.addAll(mBean.data.bdOther.managerList);
                }
                BitmapCacheManager.getInstance(context).displayImage(mBean.data.bd.image,
                        ivImage);
                // Counts pictures for the badge: an entry whose image holds commas counts each
                // part, any other entry counts one, e.g. "a,b,c", "d" and "" give 3 + 1 + 1 = 5;
                // split drops trailing empty parts, so "a,b," counts 2.
                int num = 0;
                for (PicBean item : mBean.data.bdOther.picList) {
                    if (!TextUtils.isEmpty(item.image)) {
                        if (item.image.contains(",")) {
                            String[] paths = item.image.split(",");
                            num += paths.length;
                        } else {
                            num++;
                        }
                    } else {
                        num++;
                    }
                }
                // The badge appears only when picList has at least one entry.
                if (num > 0) {
                    tvPageNum.setVisibility(View.VISIBLE);
                    tvPageNum.setText(String.valueOf(num));
                }

                tvDesc.setText(mBean.data.bd.desction);
                // Price and unit are joined with no separator, e.g. 12000 and the unit text become
                // "12000" followed by the unit.
                tvPrice.setText(mBean.data.bd.price + mBean.data.bd.priceunit);
                // Codes 1 to 4 pick a bracketed label; any other code leaves the text as the
                // layout set it.
                switch (mBean.data.bd.salestatus) {
                    case 1:
                        tvSalestatus.setText("[" + getString(R.string.for_sale) + "]");
                        break;
                    case 2:
                        tvSalestatus.setText("[" + getString(R.string.onsell) + "]");
                        break;
                    case 3:
                        tvSalestatus.setText("[" + getString(R.string.out_of_print) + "]");
                        break;
                    case 4:
                        tvSalestatus.setText("[" + getString(R.string.rent_out) + "]");
                        break;
                }
                setMarker(mBean.data.bdOther.featureList);
                // An empty open or hand-over time is shown as the undetermined string.
                tvOpenHouseTime.setText(getString(R.string.open_house_time_v,
                        TextUtils.isEmpty(mBean.data.bd.begintime) ? getString(R.string
                                .undetermined) : mBean.data.bd.begintime));
                tvGaveHouseTime.setText(getString(R.string.gave_house_time_v,
                        TextUtils.isEmpty(mBean.data.bd.givetime) ? getString(R.string
                                .undetermined) : mBean.data.bd.givetime));
                tvAddress.setText(getString(R.string.address_v, mBean.data.bd.address));
                setHouseType();
                setHouseFaic(mBean.data.bdOther.matchList);
                setHousePlan(mBean.data.bdOther.attrValList);

                huiContent = mBean.data.bd.discountmsg;
                // The discount icon is shown only when the server sent a discount message.
                if (!TextUtils.isEmpty(huiContent)) {
                    findViewById(R.id.house_hui_iv).setVisibility(View.VISIBLE);
                }
                // A broker alone gets the commission hint and the deal and filing buttons.
                // For other users, yongContent stays null.
                if (UserBean.USER_TYPE_BORKER == mAck.userType) {
                    yongContent = mBean.data.bd.commissionmsg;
                    if (!TextUtils.isEmpty(yongContent)) {
                        // yong_v is filled with the commission message and the agent commission
                        // with a percent sign, e.g. 3 becomes "3%".
                        yongContent = getString(R.string.yong_v,
                                mBean.data.bd.commissionmsg,
                                mBean.data.bd.agentcommission + "%");
                        findViewById(R.id.house_yong_iv).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.house_deal_iv).setVisibility(View.VISIBLE);
                    findViewById(R.id.house_filing_iv).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one marker per feature entry, labelled with the feature's own name. Colors cycle
     * through the 11 entries, so the 12th feature reuses the first color.
     */
    private void setMarker(List<HouseDetailBean.FeatureBean> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MarkerView markerView = new MarkerView(this);
                markerView.setResources(colorIds[i % colorIds.length], list.get(i).featurename);
                mMarkerLl.addView(markerView);
            }
        }
    }

    /**
     * 加载前3个，其它点击更多查看
     */
    private void setHouseType() {
        if (mBean.data.layoutList != null && mBean.data.layoutList.size() > 0) {
            mHouseTypes.clear();
            mHouseTypes.addAll(mBean.data.layoutList);
            // count stops card creation after three, while mHouseTypes keeps the full list for the
            // "more" screen.
            int count = 0;
            for (final HouseTypeBean bean : mHouseTypes) {
                if (count >= 3) break;
                HouseTypeView childView = new HouseTypeView(context);
                childView.init(bean);
                // Each card opens its own layout's detail; bean is captured per loop pass, and
                // mAttentionId is read at click time, so a favourite added later is passed along.
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HouseTypeDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("attention_id", mAttentionId);
                        intent.putExtra("phone_no", mHousePhoneNo);
                        intent.putExtra("phone_nos", (Serializable) mHousePhoneNos);
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                    }
                });
                mHouseTypeLl.addView(childView);
                count++;
            }
        }
        // Five layouts, for example, give three cards plus the "more" link; with three or fewer
        // the link stays hidden.
        if (mHouseTypes.size() > 3) {
            tvHouseTypeMore.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds one key/value row per facility entry to the facilities tab.
     */
    private void setHouseFaic(List<HouseDetailBean.MatchBean> list) {
        if (list != null) {
            for (HouseDetailBean.MatchBean item : list) {
                setKeyValue(houseFaciLayout, item.matchname, item.val);
            }
        }
    }

    /**
     * Adds one key/value row per attribute entry to the plan tab.
     */
    private void setHousePlan(List<HouseDetailBean.AttrValBean> list) {
        if (list != null) {
            for (HouseDetailBean.AttrValBean item : list) {
                setKeyValue(planDetailLayout, item.attrname, item.val);
            }
        }
    }

    /**
     * Inflates a row with no parent and appends it; the key gets a " : " suffix, e.g. "Area :
     * 120".
     */
    private void setKeyValue(LinearLayout layout, String key, String value) {
        View view = inflater.inflate(R.layout.item_detail_facilities, null);
        TextView tvKey = (TextView) view.findViewById(R.id.key_tv);
        TextView tvValue = (TextView) view.findViewById(R.id.values_tv);
        tvKey.setText(key + " : ");
        tvValue.setText(value);
        layout.addView(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // INVISIBLE rather than GONE keeps the hidden tab's space in the layout while the other
        // tab is shown.
        switch (checkedId) {
            case R.id.plan_detail_rb:
                planDetailLayout.setVisibility(View.VISIBLE);
                houseFaciLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.house_facilities_rb:
                planDetailLayout.setVisibility(View.INVISIBLE);
                houseFaciLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Popup from showPop, kept as a field so a back press can close it before leaving the screen.
     */
    PopupWindow mPopupWindow;

    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered with this activity, switching on the view id.
        switch (v.getId()) {
            case R.id.image_iv:
                // The full null chain covers a tap on the image before or after a failed detail
                // load.
                if (mBean != null && mBean.data != null && mBean.data.bdOther != null
                        && mBean.data.bdOther.picList != null && mBean.data.bdOther.picList
                        .size() > 0) {
                    Intent intent = new Intent(context, HousePictureActivity.class);
                    intent.putExtra("data", (Serializable) mBean.data.bdOther.picList);
                    startActivity(intent);
                }
                break;
            case R.id.house_deal_iv://申请成交
                if (!App.isLogin) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else if (mBean != null) {
                    Intent intent = new Intent(context, HouseTradeActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", title);
                    // The agent commission is passed on as the ratio.
                    intent.putExtra("ratio", mBean.data.bd.agentcommission);
                    startActivity(intent);
                }
                break;
            case R.id.house_filing_iv://申请报备
                if (!App.isLogin) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else if (mBean != null) {
                    Intent intent = new Intent(context, ClientReportActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", mBean.data.bd.name);
                    // notarrivaltime is still 0 if the setup request has not answered.
                    intent.putExtra("notarrivaltime", notarrivaltime);
                    startActivity(intent);
                }
                break;
            case R.id.house_yong_iv:
                showPop(YONG, yongContent);
                break;
            case R.id.house_hui_iv:
                showPop(HUI, huiContent);
                break;
            case R.id.address_tv:
                if (mBean != null && mBean.data != null && mBean.data.bd != null) {
                    Intent intent = new Intent(context, HouseDetailMapActivity.class);
                    intent.putExtra("lat", mBean.data.bd.lat);
                    intent.putExtra("lon", mBean.data.bd.lon);
                    intent.putExtra("title", mBean.data.bd.name);
                    startActivity(intent);
                }
                break;

            case R.id.video_look_house_more_tv:
                if (mVideos.size() > 0) {
                    jumpVideo();
                }
                break;
            case R.id.video_look_house_iv:
            case R.id.video_look_house_tv://进入视频播放
                if (mVideos.size() > 0) {
                    // Plays the first video, the same one shown in the preview row.
                    VideoShowHouseBean bean = mVideos.get(0);
                    Intent intent = new Intent(context, VideoViewActivity.class);
                    intent.putExtra("path", bean.vediourl);
                    intent.putExtra("title", bean.basename);
                    startActivity(intent);
                }
                break;
            case R.id.subsc_ll://订阅
                if (!App.isLogin) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    showSubscDialog();
                }
                break;
            case R.id.dynamic_layout://房源动态详情
                if (mDynamic.size() > 0) {
                    HouseDynamicBean bean = mDynamic.get(0);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", title);
                    // Opens the first news item, the one shown in the preview row, with its url
                    // and content.
                    intent.putExtra("url", bean.newsurl);
                    intent.putExtra("content", bean.content);
                    startActivity(intent);
                }
                break;
            case R.id.dynamic_more_tv:
                jumpDynamic();
                break;
            case R.id.house_type_more_tv:
                Intent intent = new Intent(context, HouseTypeListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                // Passes the full layout list, not only the three cards shown here.
                intent.putExtra("data", (Serializable) mHouseTypes);
                intent.putExtra("attention_id", mAttentionId);
                intent.putExtra("phone_no", mHousePhoneNo);
                intent.putExtra("phone_nos", (Serializable) mHousePhoneNos);
                startActivity(intent);
                break;
            case R.id.attention_ll:
                updateHouseAttention();
                break;
            case R.id.telephone_ll:
                if (mBean != null) {
                    // A null or empty managerList makes the list dialog fall back to the single
                    // house phone number.
                    showTelephoneDialog(mBean.data.bdOther.managerList);
                }
                break;
            case R.id.reservation_ll://在线预约
                if (!App.isLogin) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    intent = new Intent(context, ReservationLookHouseActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
            case R.id.right_btn://分享
                // Share text is the formatted app line, then the title, then the website string,
                // joined as is.
                String txt = getString(R.string.house_share_v, getString(R.string.app_name)) +
                        title + getString(R.string.website_url);
                shareApp(txt);
                break;
        }
    }

    /**
     * 佣金 优惠提示
     */
    private void showPop(int type, String content) {
        // The popup fills the screen, and a tap on its R.id.layout area closes it.
        View contentView = getLayoutInflater().inflate(R.layout.pop_house_detail_hui, null);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
        switch (type) {
            case YONG:
                ll.setBackgroundColor(Color.rgb(0, 198, 255));
                contentView.findViewById(R.id.iv).setVisibility(View.GONE);
                break;
            case HUI:
                ll.setBackgroundColor(Color.rgb(255, 0, 0));
                contentView.findViewById(R.id.iv).setVisibility(View.VISIBLE);
                break;
        }

        TextView tvContent = (TextView) contentView.findViewById(R.id.content_tv);
        tvContent.setText(content);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // mMarkerLl only supplies the window to show in; with Gravity.TOP and zero offsets the
        // popup starts at the top of the screen.
        mPopupWindow.showAtLocation(mMarkerLl, Gravity.TOP, 0, 0);
    }

    /**
     * 订阅对话框显示
     */
    private void showSubscDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_subscription, null);
        final CheckBox cbAppPush = (CheckBox) view.findViewById(R.id.app_push_cb);
        final CheckBox cbSmsInform = (CheckBox) view.findViewById(R.id.sms_inform_cb);
        // Checkboxes start from mPushType; a value outside 1 to 3 leaves the layout's default
        // states.
        switch (mPushType) {
            case TYPE_SUB_APP:
                cbAppPush.setChecked(true);
                cbSmsInform.setChecked(false);
                break;
            case TYPE_SUB_SMS:
                cbAppPush.setChecked(false);
                cbSmsInform.setChecked(true);
                break;
            case TYPE_SUB_APP_SMS:
                cbAppPush.setChecked(true);
                cbSmsInform.setChecked(true);
                break;
        }

        //拦截点击事件
        view.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final AlertDialog subscDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view).create();
        view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any request is sent.
                subscDialog.dismiss();
                // With both boxes unchecked, an existing subscription is cancelled and otherwise
                // nothing is sent.
                if (!cbAppPush.isChecked() && !cbSmsInform.isChecked()) {
                    //全不选
                    if (!TextUtils.isEmpty(mSubId)) {
                        cancelSub();
                    }
                } else {
                    // These branches cover the three checked combinations, so mPushType is always
                    // set before updateHouseSub reads it.
                    if (cbAppPush.isChecked() && !cbSmsInform.isChecked()) {
                        mPushType = TYPE_SUB_APP;
                    } else if (!cbAppPush.isChecked() && cbSmsInform.isChecked()) {
                        mPushType = TYPE_SUB_SMS;
                    } else if (cbAppPush.isChecked() && cbSmsInform.isChecked()) {
                        mPushType = TYPE_SUB_APP_SMS;
                    }
                    updateHouseSub();//更新订阅
                }
            }
        });
        subscDialog.show();
    }

    /**
     * 拨打电话对话框
     *
     * @param phoneNum 电话号码
     */
    private void showTelephoneDialog(final String phoneNum) {
        // An empty number shows no dialog at all.
        if (!TextUtils.isEmpty(phoneNum)) {
            CommonHelper.showMsgDialog(this, phoneNum, getString(R.string.call), null, new
                    CommonHelper.OnDialogMsgClickListener() {
                        @Override
                        public void onConfirmClick(Dialog dialog) {
                            // The DIAL action opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent("android.intent.action.DIAL");
                            intent.setData(Uri.parse("tel:" + phoneNum));
                            startActivity(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

        }
    }

    /**
     * 拨打电话对话框
     *
     * @param list 电话集合，如果没有则显示mHousePhoneNo
     */
    private void showTelephoneDialog(final List<HouseDetailBean.ManagerBean> list) {
        // Selection is a checked flag on the contact beans themselves, so one chosen row is marked
        // by clearing every flag and setting one.
        if (list != null && list.size() > 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_telephone_lv, null);
            ListView lv = (ListView) view.findViewById(R.id.listview);
            final CommonAdapter<HouseDetailBean.ManagerBean> adapter = new CommonAdapter<HouseDetailBean.ManagerBean>(context, list, R.layout.item_telephone) {
                @Override
                public void convert(ViewHolder holder, HouseDetailBean.ManagerBean item) {
                    holder.setTextView(R.id.phone_num_tv, item.phoneno);
                    holder.setTextView(R.id.name_tv, item.managername);
                    if (item.checked) {
                        holder.getView(R.id.layout).setBackgroundResource(R.drawable.theme_drawable);
                        holder.getTextView(R.id.phone_num_tv).setTextColor(Color.WHITE);
                        holder.getTextView(R.id.name_tv).setTextColor(Color.WHITE);
                    } else {
                        holder.getView(R.id.layout).setBackgroundResource(R.drawable.dialog_bg);
                        holder.getTextView(R.id.phone_num_tv).setTextColor(Color.BLACK);
                        holder.getTextView(R.id.name_tv).setTextColor(Color.BLACK);
                    }
                }
            };
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (HouseDetailBean.ManagerBean item : list) {
                        item.checked = false;
                    }
                    list.get(position).checked = true;
                    // Redraws the rows so only the chosen one gets the theme background and white
                    // text.
                    adapter.notifyDataSetChanged();
                }
            });
            lv.setAdapter(adapter);
            final AlertDialog telephoneDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setView(view).create();
            telephoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Flags are cleared on every dismissal so the next opening of the dialog
                    // starts with no row selected.
                    for (HouseDetailBean.ManagerBean item : list) {
                        item.checked = false;
                    }
                }
            });
            view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNum = null;
                    // Uses the first checked contact; with none selected, OK just closes the
                    // dialog without dialing.
                    for (HouseDetailBean.ManagerBean item : list) {
                        if (item.checked) {
                            phoneNum = item.phoneno;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(phoneNum)) {
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    }
                    telephoneDialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    telephoneDialog.dismiss();
                }
            });
            telephoneDialog.show();
        } else {
            // With no contact list, falls back to the house's single phone number from the detail
            // response.
            showTelephoneDialog(mHousePhoneNo);
        }
    }

    /**
     * Opens the full video list for this house with the current title; the tap handler calls it
     * only when at least one video was loaded.
     */
    private void jumpVideo() {
        Intent intent = new Intent(context, VideoShowHouseListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Opens the full news list for this house with the current title, whether or not any news
     * loaded.
     */
    private void jumpDynamic() {
        Intent intent = new Intent(context, HouseDynamicListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
