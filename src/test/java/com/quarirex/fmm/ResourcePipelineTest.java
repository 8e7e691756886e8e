/*
 * Builds a ProductDetailProgress under Robolectric with one price rule and checks that its
 * inflated layout shows the order share as a rounded percentage and the order count as formatted
 * text, and that the generated progress id matches a lookup by name.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quarirex.fmm.entity.ProductDetailBean;
import com.quarirex.view.ProductDetailProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void productProgressShowsRoundedShareThroughItsLayout() {
		ProductDetailProgress view = new ProductDetailProgress(RuntimeEnvironment.getApplication(), null);
		ProductDetailBean bean = new ProductDetailBean();
		List<ProductDetailBean.PriceRules> rules = new ArrayList<ProductDetailBean.PriceRules>();
		ProductDetailBean.PriceRules rule = bean.new PriceRules();
		rule.buycount = 120;
		rules.add(rule);
		view.setData("2026-12-31", 37, rules);
		// 37 orders of the rule's buycount 120 is 30.8 %, so the expected 31 shows rounding;
		// integer division would give 30.
		assertEquals(31, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
		assertEquals(view.getResources().getString(R.string.cur_buy_num_v, 37),
				((TextView) view.findViewById(R.id.ratio_tv)).getText().toString());
		assertEquals(R.id.progress, view.getResources().getIdentifier("progress", "id", "com.quarirex.fmm"));
	}
}
