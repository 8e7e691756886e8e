/*
 * Payment page for group-buy orders. The order list arrives as the serializable data extra.
 * onCreate sums price times quantity over the checked entries into mTotal, lists every entry and
 * shows the total. The pay button calls PayClient with the chosen method, the first entry's order
 * number and that total; only a successful call sets RESULT_OK and closes the page.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.payment.PayClient;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.TuanPayBean;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;

import java.util.List;

/**
 * 团购支付：显示订单和总额，用微信或支付宝支付，支付成功才返回RESULT_OK
 */
public class TuanPayActivity extends BaseActivity {
	private List<TuanPayBean> mList;
	private float mTotal;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_pay);
		initTitleBar(R.string.pay);
		// The extra must be present, because the loop below reads it at once.
		mList = (List<TuanPayBean>) getIntent().getSerializableExtra("data");
		// The total covers only checked entries, while the list below shows all of them.
		for (TuanPayBean bean : mList) {
			if (bean.checked) {
				// E.g. price 12.5 with quantity 2 adds 25; unchecked entries add nothing.
				mTotal += bean.productPrice * bean.productQuantity;
			}
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new CommonAdapter<TuanPayBean>(context, mList, R.layout.item_tuan_order) {
			@Override
			public void convert(ViewHolder holder, TuanPayBean item) {
				holder.setTextView(R.id.order_no_tv, item.orderNo);
				holder.setTextView(R.id.name_tv, item.productName);
				holder.setTextView(R.id.price_tv, getString(R.string.price_v, ContextUtil.getXiaoshu2String(item.productPrice)));
				holder.setTextView(R.id.count_tv, "x" + item.productQuantity);
				BitmapCacheManager.getInstance(context).displayImage(item.productImg, holder.getImageView(R.id.image_iv));
			}
		});
		((TextView) findViewById(R.id.total_tv)).setText(getString(R.string.price_v, ContextUtil.getXiaoshu2String(mTotal)));
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// ALIPAY when the alipay_ll button is checked, otherwise WXPAY.
		String method = ((RadioButton) findViewById(R.id.alipay_ll)).isChecked() ? PayClient.ALIPAY : PayClient.WXPAY;
		// Called on the UI thread and returns a boolean; failure leaves the page open so the user
		// can try again.
		if (PayClient.pay(method, mList.get(0).orderNo, mTotal)) {
			ToastUtils.showLong(context, R.string.pay_success);
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtils.showLong(context, R.string.pay_fail);
		}
	}
}
