/*
 * Lets the user pick a bank and returns it to the caller as "name" and "id" extras. initData loads
 * the list once into mList, which backs the CommonAdapter, and a tapped row returns that bank.
 * When the title-bar action or back is pressed, a name typed in the other-bank field is returned
 * with id "-1"; with the field empty, the screen closes without setting a result.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.BankBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 银行列表页 */
public class BankListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private EditText etOtherBank;

	private CommonAdapter<BankBean> mAdapter;
	/**
	 * Backs mAdapter and is refilled in place, so the adapter keeps seeing the same list object.
	 */
	private List<BankBean> mList = new ArrayList<BankBean>();

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banklist);
		initTitleBar(R.string.bank_choose, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: the typed name is returned only when it is not
				// empty.
				String bank = etOtherBank.getText().toString();
				if (!TextUtils.isEmpty(bank)) {
					Intent data = new Intent();
					data.putExtra("name", bank);
					data.putExtra("id", "-1");
					setResult(RESULT_OK, data);
				}
				finish();
				
			}
		});

		// Order matters: initAdapter needs mListView from initView, and the reply handled in
		// initData notifies mAdapter.
		initView();
		initAdapter();
		initData();

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		etOtherBank = (EditText) findViewById(R.id.other_bank_et);
	}

	private void initAdapter() {
		mAdapter = new CommonAdapter<BankBean>(context, mList, R.layout.item_bank) {
			@Override
			public void convert(ViewHolder holder, BankBean item) {
				holder.setTextView(R.id.bank_tv, item.name);
			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		// Asks for up to 1000 banks from page 1 in one call, so the list has no paging; the status
		// parameter is always sent as "2".
		params.add(new HttpParam("pageSize", "1000"));
		params.add(new HttpParam("curPage", "1"));
		params.add(new HttpParam("status", "2"));
		NetWorkManager.getInstance().getBankBaseList(params, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				try {
					// A missing reply (null data) or a data field that is not a list fails here
					// and is caught below; the list then stays as it is.
					JSONObject jo = new JSONObject(new String(data));
					List<BankBean> tempList = gson.fromJson(jo.optString("data"),  
			                new TypeToken<List<BankBean>>() {  
			                }.getType());
					mList.clear();
					if(tempList != null) {
						mList.addAll(tempList);
					}
					mAdapter.notifyDataSetChanged();
					// Runs after notifyDataSetChanged, so the height is measured with the new rows
					// in place.
					ViewUtils.setListViewHeight(mListView);
				} catch (Exception e) {
					e.printStackTrace();
				}
 			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BankBean bean = mList.get(position);
		Intent data = new Intent();
		data.putExtra("name", bean.name);
		// A picked row returns the bank's own id, unlike the "-1" sent for a typed name.
		data.putExtra("id", bean.id);
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns a typed bank name with id "-1"; with the field empty it closes with no
		// result, so the caller keeps its previous choice.
		String bank = etOtherBank.getText().toString();
		if (!TextUtils.isEmpty(bank)) {
			Intent data = new Intent();
			data.putExtra("name", bank);
			data.putExtra("id", "-1");
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
