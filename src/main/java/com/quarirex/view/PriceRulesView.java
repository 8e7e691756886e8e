/*
 * One price-rule row that shows a number and sizes its inner layout by that number's share of a
 * total, through the layout weight.
 */
package com.quarirex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.utils.ContextUtil;

public class PriceRulesView extends LinearLayout {

	private LinearLayout layout;
	private TextView tvNum;

	public PriceRulesView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_price_rules, this,
				true);
		layout = (LinearLayout) findViewById(R.id.layout);
		tvNum = (TextView) findViewById(R.id.num_tv);

	}

	public void setNum(int num,int count) {
		if(num > 0&&count>0){
			// Example: num 3 and count 4 give 0.75, which goes through ContextUtil.get2xiaoshu, is
			// multiplied by 100 and cast to int; if the helper returns 0.75, the weight is 75.
			// When num or count is zero or negative the weight is left unchanged, but the number
			// is still shown.
			int weight = (int) (ContextUtil.get2xiaoshu(num*1.0f/count) * 100.0f);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
			params.weight = weight;
		}
		
		tvNum.setText(String.valueOf(num));
	}
}
