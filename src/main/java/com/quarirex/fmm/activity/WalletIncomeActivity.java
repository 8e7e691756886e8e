/*
 * Shows the wallet income screen: a total label set to zero through the price_v format, and a
 * ListView bound through a CommonAdapter to mList. The list starts empty and the shown code adds
 * no items.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WalletIncomeActivity extends BaseActivity {

	private ListView mListView;
	private CommonAdapter<String> mAdapter;

	private TextView tvTotal;

	private List<String> mList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_income);
		initTitleBar(R.string.wallet_income);
		mListView = (ListView) findViewById(R.id.listview);
		tvTotal = (TextView) findViewById(R.id.total_tv);
		tvTotal.setText(getString(R.string.price_v, 0));
		initAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void initAdapter() {
		mAdapter = new CommonAdapter<String>(context, mList, R.layout.item_wallet_income) {

			@Override
			public void convert(ViewHolder holder, String item) {
			}
		};
	}
}
