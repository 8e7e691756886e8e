/*
 * Loads the user's bank cards and lists each with its bank name, holder name and last four digits.
 * The list loads in onCreate and again in onRestart, so it refreshes when the user returns from
 * another screen. unbind opens the unbind screen for the first card only, passing its id and
 * idcard. Each reply replaces the whole list and notifies the adapter.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.UserBankCardBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {

    private ListView bankList;

    private CommonAdapter<UserBankCardBean> mAdapter;

    private Button unbindBtn;

    private Gson gson = new Gson();

    private List<UserBankCardBean> mBankList = new ArrayList<UserBankCardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        initTitleBar(R.string.my_bank_card);
        bankList = (ListView) findViewById(R.id.bank_list);
        unbindBtn = (Button) findViewById(R.id.unbind_btn);
        initAdapter();
        getUserBankList();
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<UserBankCardBean>(context, mBankList, R.layout.item_bank_card) {
            @Override
            public void convert(ViewHolder holder, final UserBankCardBean item) {
                holder.setTextView(R.id.bank_name, item.bankname);
                holder.setTextView(R.id.user_name, item.username);
                // Shows only the last four characters of the card number, for example "12345678"
                // gives "5678". cardno must be at least four characters long.
                holder.setTextView(R.id.tail_number, item.cardno.substring(item.cardno.length() - 4));
            }
        };
        bankList.setAdapter(mAdapter);
    }

    /**
     * onRestart does not run on first creation, so the list is not loaded twice. It reloads after
     * returning, for example from the unbind screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getUserBankList();
    }

    public void unbind(View view) {
        // With no cards loaded, this does nothing; otherwise it acts on the first card only.
        if (!mBankList.isEmpty()) {
            Intent intent = new Intent(context, UnbindOrUpdataPwdActivity.class);
            UserBankCardBean bean = mBankList.get(0);
            intent.putExtra("type", UnbindOrUpdataPwdActivity.BINDTYPE);
            intent.putExtra("bankcardid", bean.id);
            intent.putExtra("idcard", bean.idcard);
            startActivity(intent);
        }
    }

    public void getUserBankList() {
        CommonHelper.showProgress(this, R.string.isLoading);
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
        params.add(new HttpParam("status", "1"));
        // Asks for page 1 of size 100, so at most 100 cards are listed.
        params.add(new HttpParam("curPage", "1"));
        params.add(new HttpParam("pageSize", "100"));
        NetWorkManager.getInstance().getUserBankList(params, new NetResult() {

            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        List<UserBankCardBean> tempList = gson.fromJson(jo.optString("data"),
                                new TypeToken<List<UserBankCardBean>>() {
                                }.getType());
                        // The list is cleared even when data is missing or unparsable to null, so
                        // a bad reply shows an empty list. A reply that cannot be parsed leaves it
                        // unchanged and tells the user the request failed.
                        mBankList.clear();
                        if (tempList != null) {
                            mBankList.addAll(tempList);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showLong(context, R.string.request_error);
                    }
                }
            }
        });
    }
}
