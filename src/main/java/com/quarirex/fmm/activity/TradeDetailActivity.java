/*
 * Detail screen for one trade record passed in the intent extra "bean". Each shown field has a
 * read-only TextView and an editable input filled with the same value; the edit action swaps the
 * two sets, and confirm sends only the changed fields, plus id and userid, through
 * addOrUpdateDealRecord. Delete sends the record id through delDealRecord. Both requests show a
 * progress dialog, read retCode from the JSON reply, and on "0" set RESULT_OK and close the
 * screen.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.TradeBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TradeDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Taken from the "bean" extra and may be null, in which case no fields are filled and confirm
     * and delete do nothing.
     */
    private TradeBean mTradeBean;
    private TextView tvEnterUser;
    private TextView tvEnterTime;
    private TextView tvRemark;
    private TextView tvHouseName; // 楼盘名称
    private TextView tvHouseNum; // 房号
    private TextView tvArea; // 面积
    private TextView tvDealUnit, tvDealTotal; // 成交单价、总价
    private TextView tvCommission, tvReward; // 周边佣金、FMM奖励
    private TextView tvDealTime; // 成交时间
    private TextView tvLeaseStatus; // 出租出售
    private TextView tvClientName; // 客户名称
    private TextView tvContactNumber; // 客户联系方式
    private TextView tvHouseType; // 房型
    private TextView tvMortgage; // 抵押
    private TextView tvDirection; // 朝向

    /**
     * Inputs mirroring the TextViews above; the house type is split into three inputs (shi, ting,
     * wei) that hold room, office and wei.
     */
    private EditText etHouseNum, etArea, etDealUnit, etDealTotal, etCommission, etDealTime, etLeaseStatus,
            etClientName, etContactNumber, etHouseTypeShi, etHouseTypeTing, etHouseTypeWei, etMortgage, etDirection,
            etReward;
    /**
     * Read-only views and edit views, collected in the same order by initView so toggleEdit can
     * flip each list as a whole. The house name is in neither list and stays visible in both
     * modes. House type enters etList as the layout wrapping its three inputs, so one visibility
     * change covers all of them.
     */
    private List<View> tvList = new ArrayList<View>();
    private List<View> etList = new ArrayList<View>();

    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        // 标题
        initTitleBar(R.string.my_trade_record);
        // getSerializableExtra returns null when the extra is missing; later code checks for null
        // before using the bean.
        mTradeBean = (TradeBean) getIntent().getSerializableExtra("bean");
        initView();

        setupView();

        if (mTradeBean != null) {
            // Only status "3" shows the row holding the edit and delete actions; other statuses
            // hide it, and with no bean its visibility stays as the layout sets it.
            boolean canEdit = "3".equals(mTradeBean.status);
            findViewById(R.id.edit_ll).setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        findViewById(R.id.edit_tv).setOnClickListener(this);
        findViewById(R.id.del_tv).setOnClickListener(this);

        tvEnterUser = (TextView) findViewById(R.id.enter_user_tv);
        tvEnterTime = (TextView) findViewById(R.id.enter_time_tv);
        tvRemark = (TextView) findViewById(R.id.remark_tv);

        btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);

        tvHouseName = (TextView) findViewById(R.id.house_name_tv);

        tvHouseNum = (TextView) findViewById(R.id.house_number_tv);
        tvList.add(tvHouseNum);
        etHouseNum = (EditText) findViewById(R.id.house_number_et);
        etList.add(etHouseNum);

        tvArea = (TextView) findViewById(R.id.area_tv);
        tvList.add(tvArea);
        etArea = (EditText) findViewById(R.id.area_et);
        etList.add(etArea);

        tvDealUnit = (TextView) findViewById(R.id.deal_unit_tv);
        tvList.add(tvDealUnit);
        etDealUnit = (EditText) findViewById(R.id.deal_unit_et);
        etList.add(etDealUnit);

        tvDealTotal = (TextView) findViewById(R.id.deal_total_tv);
        tvList.add(tvDealTotal);
        etDealTotal = (EditText) findViewById(R.id.deal_total_et);
        etList.add(etDealTotal);

        tvCommission = (TextView) findViewById(R.id.commission_tv);
        tvList.add(tvCommission);
        etCommission = (EditText) findViewById(R.id.commission_et);
        etList.add(etCommission);

        tvDealTime = (TextView) findViewById(R.id.deal_time_tv);
        tvList.add(tvDealTime);
        etDealTime = (EditText) findViewById(R.id.deal_time_et);
        etList.add(etDealTime);

        tvLeaseStatus = (TextView) findViewById(R.id.lease_status_tv);
        tvList.add(tvLeaseStatus);
        etLeaseStatus = (EditText) findViewById(R.id.lease_status_et);
        etList.add(etLeaseStatus);

        tvClientName = (TextView) findViewById(R.id.client_name_tv);
        tvList.add(tvClientName);
        etClientName = (EditText) findViewById(R.id.client_name_et);
        etList.add(etClientName);

        tvContactNumber = (TextView) findViewById(R.id.contact_number_tv);
        tvList.add(tvContactNumber);
        etContactNumber = (EditText) findViewById(R.id.contact_number_et);
        etList.add(etContactNumber);

        tvHouseType = (TextView) findViewById(R.id.house_type_tv);
        tvList.add(tvHouseType);
        etHouseTypeShi = (EditText) findViewById(R.id.shi_et);
        etHouseTypeTing = (EditText) findViewById(R.id.ting_et);
        etHouseTypeWei = (EditText) findViewById(R.id.wei_et);
        View vHouseType = findViewById(R.id.house_type_et_ll);
        etList.add(vHouseType);

        tvMortgage = (TextView) findViewById(R.id.mortgage_tv);
        tvList.add(tvMortgage);
        etMortgage = (EditText) findViewById(R.id.mortgage_et);
        etList.add(etMortgage);

        tvDirection = (TextView) findViewById(R.id.direction_tv);
        tvList.add(tvDirection);
        etDirection = (EditText) findViewById(R.id.direction_et);
        etList.add(etDirection);

        tvReward = (TextView) findViewById(R.id.fmm_reward_tv);
        tvList.add(tvReward);
        etReward = (EditText) findViewById(R.id.fmm_reward_et);
        etList.add(etReward);
    }

    /**
     * Both views of each field get the bean's value, so edit mode starts from the current values
     * and update can compare the inputs against those same bean values to find changes.
     */
    private void setupView() {
        if (mTradeBean != null) {
            tvHouseName.setText(mTradeBean.apartmentname);

            tvHouseNum.setText(mTradeBean.floornum);
            etHouseNum.setText(mTradeBean.floornum);

            tvArea.setText(mTradeBean.acreage);
            etArea.setText(mTradeBean.acreage);

            tvDealUnit.setText(mTradeBean.dealprice);
            etDealUnit.setText(mTradeBean.dealprice);

            tvDealTotal.setText(mTradeBean.dealtotal);
            etDealTotal.setText(mTradeBean.dealtotal);

            tvCommission.setText(mTradeBean.linebouns);
            etCommission.setText(mTradeBean.linebouns);

            tvDealTime.setText(mTradeBean.dealtime);
            etDealTime.setText(mTradeBean.dealtime);
            // saletype "1" shows the rent text; any other value, null included, shows the sale
            // text. update turns the text back into "1" or "2".
            if ("1".equals(mTradeBean.saletype)) { // 出租房源
                tvLeaseStatus.setText(R.string.rent_out);
                etLeaseStatus.setText(R.string.rent_out);
            } else { // 销售房源
                tvLeaseStatus.setText(R.string.market);
                etLeaseStatus.setText(R.string.market);
            }

            tvClientName.setText(mTradeBean.customername);
            etClientName.setText(mTradeBean.customername);

            tvContactNumber.setText(mTradeBean.customerphone);
            etContactNumber.setText(mTradeBean.customerphone);

            // room, office and wei fill the three placeholders of house_type_v for the read-only
            // view, while each one goes to its own input for editing.
            tvHouseType.setText(getString(R.string.house_type_v, mTradeBean.room, mTradeBean.office, mTradeBean.wei));
            etHouseTypeShi.setText(mTradeBean.room);
            etHouseTypeTing.setText(mTradeBean.office);
            etHouseTypeWei.setText(mTradeBean.wei);

            // mortgage "1" shows yes and any other value shows no; update maps yes and no back to
            // "1" and "2".
            if ("1".equals(mTradeBean.mortgage)) {
                tvMortgage.setText(R.string.yes);
                etMortgage.setText(R.string.yes);
            } else {
                tvMortgage.setText(R.string.no);
                etMortgage.setText(R.string.no);
            }

            tvDirection.setText(mTradeBean.orientations);
            etDirection.setText(mTradeBean.orientations);

            tvReward.setText(mTradeBean.bonus);
            etReward.setText(mTradeBean.bonus);

            // mAck is not declared here, so it comes from the base class; its nickName fills the
            // entry-user line.
            tvEnterUser.setText(getString(R.string.enter_user, mAck.nickName));
            tvEnterTime.setText(getString(R.string.enter_time_v, mTradeBean.createtime));
            // Written only when a reject message exists; otherwise the remark view keeps its
            // layout text.
            if (!TextUtils.isEmpty(mTradeBean.rejectMessage)) {
                tvRemark.setText(getString(R.string.remark_v, mTradeBean.rejectMessage));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                update();
                break;
            case R.id.edit_tv:
                toggleEdit();
                break;
            case R.id.del_tv:
                delete();
                break;
        }
    }

    /**
     * Leaving edit mode does not reset the inputs, so typed values survive toggling back and
     * forth, while the read-only views keep the bean's original values.
     */
    private void toggleEdit() {
        // The confirm button shows only in edit mode, so a hidden button means the read-only
        // views are up: the first tap shows the inputs, the next one restores the read-only views.
        if (btnConfirm.getVisibility() != View.VISIBLE) {
            for (View tv : tvList) {
                tv.setVisibility(View.GONE);
            }
            for (View et : etList) {
                et.setVisibility(View.VISIBLE);
            }
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            for (View tv : tvList) {
                tv.setVisibility(View.VISIBLE);
            }
            for (View et : etList) {
                et.setVisibility(View.GONE);
            }
            btnConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * The request goes out as soon as the delete action is tapped, with no confirmation step in
     * this method.
     */
    private void delete() {
        if (mTradeBean != null) {
            CommonHelper.showProgress(this, R.string.sending);
            NetWorkManager.getInstance().delDealRecord(mTradeBean.id, new NetResult() {
                @Override
                public void onResult(int callingId, int reNet, byte[] data) {
                    // Closed first so the progress dialog goes away on every reply; a null body
                    // then leaves the screen as it was, with no toast.
                    CommonHelper.closeProgress();
                    if (data != null) {
                        try {
                            // The body is decoded with the platform default charset; optString
                            // gives "" for a missing key, so a reply without retCode counts as
                            // failure and its toast text may be empty.
                            JSONObject jo = new JSONObject(new String(data));
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            if ("0".equals(retCode)) {
                                ToastUtils.showLong(context, R.string.send_success);
                                // RESULT_OK is set before finish so the starting activity receives
                                // it; on failure the screen stays open.
                                setResult(RESULT_OK);
                                finish();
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
    }

    /**
     * Starts the parameter list with id and userid, then adds each field only when its input is
     * non-empty and differs from the bean's value. So clearing an input keeps the old value
     * instead of sending a blank, and confirming without edits still sends a request carrying only
     * id and userid.
     */
    private void update() {
        if (mTradeBean != null) {
            List<HttpParam> params = new ArrayList<HttpParam>();
            params.add(new HttpParam("id", mTradeBean.id));
            params.add(new HttpParam("userid", String.valueOf(mAck.userId)));

            String acreage = etArea.getText().toString();
            // Example: bean acreage "89" and input "90" adds acreage=90; input "89" or an empty
            // input adds nothing.
            if (!TextUtils.isEmpty(acreage) && !acreage.equals(mTradeBean.acreage)) {
                params.add(new HttpParam("acreage", acreage));
            }

            String dealprice = etDealUnit.getText().toString();
            if (!TextUtils.isEmpty(dealprice) && !dealprice.equals(mTradeBean.dealprice)) {
                params.add(new HttpParam("dealprice", dealprice));
            }

            String dealtotal = etDealTotal.getText().toString();
            if (!TextUtils.isEmpty(dealtotal) && !dealtotal.equals(mTradeBean.dealtotal)) {
                params.add(new HttpParam("dealtotal", dealtotal));
            }

            String dealtime = etDealTime.getText().toString();
            if (!TextUtils.isEmpty(dealtime) && !dealtime.equals(mTradeBean.dealtime)) {
                params.add(new HttpParam("dealtime", dealtime));
            }

            // The lease input holds display text, not a code: the rent_out string becomes "1" and
            // the market string "2", and the code is sent only when it differs from the bean's
            // saletype. Text matching neither string is dropped. Example: bean "1" with the input
            // set to the market text sends saletype=2.
            String saletype = etLeaseStatus.getText().toString();
            if (!TextUtils.isEmpty(saletype)) {
                if (getString(R.string.rent_out).equals(saletype)) {
                    saletype = "1";
                    if (!saletype.equals(mTradeBean.saletype)) {
                        params.add(new HttpParam("saletype", saletype));
                    } // 无更改
                } else if (getString(R.string.market).equals(saletype)) {
                    saletype = "2";
                    if (!saletype.equals(mTradeBean.saletype)) {
                        params.add(new HttpParam("saletype", saletype));
                    } // 无更改
                }
            }

            String customername = etClientName.getText().toString();
            if (!TextUtils.isEmpty(customername) && !customername.equals(mTradeBean.customername)) {
                params.add(new HttpParam("customername", customername));
            }

            String customerphone = etContactNumber.getText().toString();
            if (!TextUtils.isEmpty(customerphone) && !customerphone.equals(mTradeBean.customerphone)) {
                params.add(new HttpParam("customerphone", customerphone));
            }

            String floornum = etHouseNum.getText().toString();
            if (!TextUtils.isEmpty(floornum) && !floornum.equals(mTradeBean.floornum)) {
                params.add(new HttpParam("floornum", floornum));
            }

            // Same mapping as saletype: the yes text becomes "1", the no text "2", other text is
            // ignored, and the code is sent only when it differs from the bean's mortgage.
            String mortgage = etMortgage.getText().toString();
            if (!TextUtils.isEmpty(mortgage)) {
                if (getString(R.string.yes).equals(mortgage)) {
                    mortgage = "1";
                    if (!mortgage.equals(mTradeBean.mortgage)) {
                        params.add(new HttpParam("mortgage", mortgage));
                    }
                } else if (getString(R.string.no).equals(mortgage)) {
                    mortgage = "2";
                    if (!mortgage.equals(mTradeBean.mortgage)) {
                        params.add(new HttpParam("mortgage", mortgage));
                    }
                }
            }

            String orientations = etDirection.getText().toString();
            if (!TextUtils.isEmpty(orientations) && !orientations.equals(mTradeBean.orientations)) {
                params.add(new HttpParam("orientations", orientations));
            }

            String linebouns = etCommission.getText().toString();
            if (!TextUtils.isEmpty(linebouns) && !linebouns.equals(mTradeBean.linebouns)) {
                params.add(new HttpParam("linebouns", linebouns));
            }

            String bonus = etReward.getText().toString();
            if (!TextUtils.isEmpty(bonus) && !bonus.equals(mTradeBean.bonus)) {
                params.add(new HttpParam("bonus", bonus));
            }

            // The three house-type inputs are compared one by one, so changing only the second
            // input sends office alone.
            String room = etHouseTypeShi.getText().toString();
            if (!TextUtils.isEmpty(room) && !room.equals(mTradeBean.room)) {
                params.add(new HttpParam("room", room));
            }

            String office = etHouseTypeTing.getText().toString();
            if (!TextUtils.isEmpty(office) && !office.equals(mTradeBean.office)) {
                params.add(new HttpParam("office", office));
            }

            String wei = etHouseTypeWei.getText().toString();
            if (!TextUtils.isEmpty(wei) && !wei.equals(mTradeBean.wei)) {
                params.add(new HttpParam("wei", wei));
            }

            // The reply is handled as in delete: retCode "0" shows the success toast, sets
            // RESULT_OK and closes; any other code toasts the server's message.
            CommonHelper.showProgress(this, R.string.sending);
            NetWorkManager.getInstance().addOrUpdateDealRecord(params, new NetResult() {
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
                                setResult(RESULT_OK);
                                finish();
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
    }
}
