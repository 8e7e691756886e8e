/*
 * Displays a product's parameters in three lists: function, specification and more. The parameters
 * arrive as a serialized ProductParamsBean under the "bean" extra. Each of the bean's lists is
 * copied into its own backing list, and any section with no entries is hidden. Every list gets an
 * adapter that shows an attribute name and value per row.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.Param;
import com.quarirex.fmm.entity.ProductParamsBean;
import com.quarirex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductParamsActivity extends BaseActivity {
	
	private ListView lvFuncParams, lvSpecParams, lvMoreParams;
	private CommonAdapter<Param> mFuncAdapter, mSpecAdapter, mMoreAdapter;
	private ScrollView scrollView;
	private List<Param> mFuncList = new ArrayList<Param>();
	private List<Param> mSpecList = new ArrayList<Param>();
	private List<Param> mMoreList = new ArrayList<Param>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android accepts window features only before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_product_params);
		
		ProductParamsBean bean = (ProductParamsBean) getIntent().getSerializableExtra("bean");
		// A missing bean or a null list just leaves that backing list empty, and the checks below
		// then hide its section.
		if (bean != null) {
			if (bean.functionParams != null) {
				mFuncList.addAll(bean.functionParams);
			}
			
			if (bean.specifiParams != null) {
				mSpecList.addAll(bean.specifiParams);
			}
			
			if (bean.moreParams != null) {
				mMoreList.addAll(bean.moreParams);
			}
		}
		
		if (mFuncList.isEmpty()) {
			// Hides the whole func_ly container rather than only the list inside it; the two
			// checks below do the same for their sections.
			findViewById(R.id.func_ly).setVisibility(View.GONE);
		}
		if (mSpecList.isEmpty()) {
			findViewById(R.id.spec_ly).setVisibility(View.GONE);
		}
		if (mMoreList.isEmpty()) {
			findViewById(R.id.more_ly).setVisibility(View.GONE);
		}
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		lvFuncParams = (ListView) findViewById(R.id.func_params_lv);
		lvSpecParams = (ListView) findViewById(R.id.spec_params_lv);
		lvMoreParams = (ListView) findViewById(R.id.more_params_lv);
		
		findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initAdapter();
		lvFuncParams.setAdapter(mFuncAdapter);
		lvSpecParams.setAdapter(mSpecAdapter);
		lvMoreParams.setAdapter(mMoreAdapter);
		// Each height is set after its adapter is attached, so ViewUtils works with the rows that
		// adapter now supplies.
		ViewUtils.setListViewHeight(lvFuncParams);
		ViewUtils.setListViewHeight(lvSpecParams);
		ViewUtils.setListViewHeight(lvMoreParams);
		lvFuncParams.setFocusable(false);
		lvSpecParams.setFocusable(false);
		lvMoreParams.setFocusable(false);
		scrollView.scrollTo(0, 20);
	}
	
	private void initAdapter() {
		// The three adapters bind rows the same way and differ only in the list behind them.
		mFuncAdapter = new CommonAdapter<Param>(context, mFuncList, R.layout.item_product_params) {
			@Override
			public void convert(ViewHolder holder, Param item) {
				holder.setTextView(R.id.name_tv, item.attrname);
				holder.setTextView(R.id.value_tv, item.attrvalue);
			}
		};
		
		mSpecAdapter = new CommonAdapter<Param>(context, mSpecList, R.layout.item_product_params) {
			@Override
			public void convert(ViewHolder holder, Param item) {
				holder.setTextView(R.id.name_tv, item.attrname);
				holder.setTextView(R.id.value_tv, item.attrvalue);
			}
		};
		
		mMoreAdapter = new CommonAdapter<Param>(context, mMoreList, R.layout.item_product_params) {
			@Override
			public void convert(ViewHolder holder, Param item) {
				holder.setTextView(R.id.name_tv, item.attrname);
				holder.setTextView(R.id.value_tv, item.attrvalue);
			}
		};
	}

}
