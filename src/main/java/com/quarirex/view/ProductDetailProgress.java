/*
 * Compound view that inflates its own layout and shows progress toward the buycount of the last
 * price rule, as a percentage on the bar plus a formatted current count. setData then adds one
 * PriceRulesView per rule to the frame and, whether or not rules are given, sets the end-time
 * text.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.ProductDetailBean;
import com.quarirex.utils.ContextUtil;

import java.util.List;

public class ProductDetailProgress extends LinearLayout{
	private ProgressBar progressBar;
	private TextView tvRatio,tvEndTime;
	private FrameLayout layout;

	public ProductDetailProgress(Context context) {
		super(context);
		initView(context);
	}
	
	public ProductDetailProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_product_progress, this, true);
		layout = (FrameLayout) findViewById(R.id.layout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		tvRatio = (TextView) findViewById(R.id.ratio_tv);
		tvEndTime = (TextView) findViewById(R.id.endtime_tv);
	}
	
	/**
	 * The bar takes the percentage, while the text shows the raw count through a format string
	 * resource.
	 */
	private void setProgress(int progress, int curbuycount){
		progressBar.setProgress(progress);
		tvRatio.setText(getResources().getString(R.string.cur_buy_num_v, curbuycount));
	}
	
	public void setData(String endTime, int curbuycount, List<ProductDetailBean.PriceRules> list){
		// With a null or empty list, the bar and rule markers stay untouched and only the end time
		// is set.
		if (list!=null && list.size()>0){
			// the last rule's buycount is the target for a full progress bar
			int buycount = list.get(list.size()-1).buycount;
			// Example: 30 bought of a target of 120 gives 0.25; if ContextUtil.get2xiaoshu returns
			// 0.25, the bar gets 25.
			int progress = (int) ((ContextUtil.get2xiaoshu((float)curbuycount/buycount)*100.0F));
			setProgress(progress, curbuycount);
			for (int i = 0; i < list.size(); i++) {
				ProductDetailBean.PriceRules item = list.get(i);
				PriceRulesView view = new PriceRulesView(getContext());
				// Each marker receives its own rule's count together with the shared final target.
				view.setNum(item.buycount, buycount);
				layout.addView(view);
			}
		}
		tvEndTime.setText(endTime);
	}
	
}
