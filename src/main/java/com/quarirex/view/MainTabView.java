/*
 * Bottom bar of four tabs, each with a message-count badge. A click on a tab's container goes
 * through onClick to selectCurTab, which notifies the listener first and then marks that tab's
 * TextView selected and the others not. setTabMsgCount shows or hides each tab's badge separately.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;

public class MainTabView extends LinearLayout implements OnClickListener{

	/**
	 * Order is HOME, FINANCE, COMMUNITY, ME, matching the indexes 0 to 3 that selectCurTab passes
	 * to selectTab.
	 */
	private int[] tvIds = {R.id.tab_home_tv,R.id.tab_finance_tv,R.id.tab_community_tv,R.id.tab_me_tv};
	private TextView[] tvArray;
	
	private TextView tvHomeMsgCount;
	private TextView tvFinanceMsgCount;
	private TextView tvCommunityMsgCount;
	private TextView tvMeMsgCount;

	private OnTabChangeListener listener;
	
	public MainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MainTabView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Without a listener, tab changes are only shown, not reported.
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_main_tab, this, true);
		findViewById(R.id.tab_home_rl).setOnClickListener(this);
		findViewById(R.id.tab_finance_rl).setOnClickListener(this);
		findViewById(R.id.tab_community_rl).setOnClickListener(this);
		findViewById(R.id.tab_me_rl).setOnClickListener(this);
		
		int length = tvIds.length;
		tvArray = new TextView[length];
		for (int i = 0; i < length; i++) {
			tvArray[i] = (TextView)findViewById(tvIds[i]);
		}
		tvHomeMsgCount = (TextView)findViewById(R.id.msg_count_home_tv);
		tvFinanceMsgCount = (TextView)findViewById(R.id.msg_count_finance_tv);
		tvCommunityMsgCount = (TextView)findViewById(R.id.msg_count_community_tv);
		tvMeMsgCount = (TextView)findViewById(R.id.msg_count_me_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home_rl:
			selectCurTab(MainTabType.HOME);
			break;
		case R.id.tab_finance_rl:
			selectCurTab(MainTabType.FINANCE);
			break;
		case R.id.tab_community_rl:
			selectCurTab(MainTabType.COMMUNITY);
			break;
		case R.id.tab_me_rl:
			selectCurTab(MainTabType.ME);
			break;
		default:
			break;
		}
	}

	/**
	 * Public, so code can also switch tabs; the listener is called even when the tab is already
	 * selected.
	 */
	public void selectCurTab(MainTabType type){
		if(listener != null){
			listener.onTabChange(type);
		}
		switch (type){
		case HOME:
			selectTab(0);
			break;
		case FINANCE:
			selectTab(1);
			break;
		case COMMUNITY:
			selectTab(2);
			break;
		case ME:
			selectTab(3);
			break;
		default:
			break;
		}
	}
	
	private void selectTab(int index){
		// Clears all four before setting one, so exactly one tab shows as selected.
		for (TextView tv : tvArray) {
			tv.setSelected(false);
		}
		tvArray[index].setSelected(true);
	}
	
	public void setTabMsgCount(MainTabType type, int count){
		switch (type){
		case HOME:
			setMsgCount(tvHomeMsgCount,count);
			break;
		case FINANCE:
			setMsgCount(tvFinanceMsgCount,count);
			break;
		case COMMUNITY:
			setMsgCount(tvCommunityMsgCount,count);
			break;
		case ME:
			setMsgCount(tvMeMsgCount,count);
			break;	
		default:
			break;
		}
	}
	private void setMsgCount(TextView tv,int count){
		
		// Zero or negative counts clear the text and hide the badge. Example: 3 shows "3" and 0
		// hides the badge; there is no upper cap, so 150 shows "150".
		if(count > 0){
			tv.setText(String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setText(null);
			tv.setVisibility(View.GONE);
		}
		
	}
	
	public enum MainTabType{
		HOME,FINANCE,COMMUNITY,ME;
	}

	public interface OnTabChangeListener {
		public void onTabChange(MainTabType type);
	}

	
}
