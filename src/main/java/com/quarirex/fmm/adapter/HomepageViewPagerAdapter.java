/*
 * Pages a fixed list of prepared views in a ViewPager and wires their buttons to open other
 * screens. instantiateItem adds the list's view to the container and returns that same view as the
 * page key, which isViewFromObject checks by identity and destroyItem removes by position. A view
 * tagged "page1" gets Page1's click wiring, and any other view gets Page2's. Both listeners drop
 * clicks that ContextUtil.isFastClick flags before acting on them.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.MapFindHouseActivity;
import com.quarirex.fmm.activity.OfficeBuildListActivity;
import com.quarirex.fmm.activity.PromotionalNewHouseActivity;
import com.quarirex.fmm.activity.TuanShopActivity;
import com.quarirex.utils.ContextUtil;

import java.util.List;

public class HomepageViewPagerAdapter extends PagerAdapter{
	
	private Context context;
	/**
	 * Page order and page count come straight from this list, so its order sets which view shows
	 * at each position.
	 */
	private List<View> viewLists;
	
	public HomepageViewPagerAdapter(Context context, List<View> viewList){
		this.context = context;
		this.viewLists = viewList;
	}
	
	@Override
	public int getCount() {
		return viewLists.size();
	}
	
	/**
	 * Builds an explicit Intent with no extras from the constructor's context, and both inner
	 * listeners use it.
	 */
	private void startActivity(Class<?> activity) {
		context.startActivity(new Intent(context,activity));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewLists.get(position));
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = viewLists.get(position);
		// String.valueOf turns a missing tag into "null", so an untagged view gets Page2 wiring
		// instead of failing.
		String tag = String.valueOf(view.getTag());
		// A view can have only one parent, so this relies on destroyItem having removed the view
		// before it is instantiated again.
		container.addView(viewLists.get(position));

		if ("page1".equals(tag)) {
			// A new listener is made on each instantiation and replaces any listener set earlier
			// on the same child views.
			new Page1().loadView(view);
		} else {
			new Page2().loadView(view);
		}
		return view;
	}
	
	class Page1 implements View.OnClickListener{
		
		/**
		 * Each of these ids must exist in the page layout, otherwise findViewById returns null and
		 * this call throws.
		 */
		private void loadView(View v){
			v.findViewById(R.id.deals_new_house_tv).setOnClickListener(this);
			v.findViewById(R.id.office_build_tv).setOnClickListener(this);
			v.findViewById(R.id.map_find_house_tv).setOnClickListener(this);
			v.findViewById(R.id.video_show_house_tv).setOnClickListener(this);
			v.findViewById(R.id.partner_buy_house_tv).setOnClickListener(this);
			v.findViewById(R.id.guess_buy_house_tv).setOnClickListener(this);
			v.findViewById(R.id.auction_buy_house_tv).setOnClickListener(this);
			v.findViewById(R.id.deals_buy_house_tv).setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Clicks flagged as too quick return here before any activity starts.
			if (ContextUtil.isFastClick()) {
				return;
			}
			
			switch (v.getId()) {
				case R.id.deals_new_house_tv:
					startActivity(PromotionalNewHouseActivity.class);
					break;
				case R.id.office_build_tv:
					startActivity(OfficeBuildListActivity.class);
					break;
				case R.id.map_find_house_tv:
					startActivity(MapFindHouseActivity.class);
					break;
				case R.id.partner_buy_house_tv:
					startActivity(TuanShopActivity.class);
					break;
			}
		}
	}
	
	class Page2 implements View.OnClickListener{
		
		private void loadView(View v){
			v.findViewById(R.id.new_online_tv).setOnClickListener(this);
			v.findViewById(R.id.loan_calculator_tv).setOnClickListener(this);
			v.findViewById(R.id.make_money_buy_house_tv).setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			if (ContextUtil.isFastClick()) {
				return;
			}
			
			switch (v.getId()) {
				case R.id.new_online_tv:
					break;
				case R.id.loan_calculator_tv:
					break;
				case R.id.make_money_buy_house_tv:
					break;
			}
		}
		
	}
	
}
