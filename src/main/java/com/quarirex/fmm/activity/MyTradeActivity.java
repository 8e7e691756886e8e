/*
 * Switches a trade page between two list fragments using a radio group. Both fragments are created
 * once with the activity. onCheckedChanged hides the one shown and then shows or adds the chosen
 * one in content_frame, so each keeps its state across switches. Results from detail pages are
 * forwarded to whichever fragments have been added.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.BaseFragmentActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.fragment.ExceptionFragment;
import com.quarirex.fmm.fragment.NormalFragment;

/**
 * 我的成交：异常和正常两个列表
 */
public class MyTradeActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private final ExceptionFragment mExceptionFragment = new ExceptionFragment();
	private final NormalFragment mNormalFragment = new NormalFragment();
	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trade);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.my_trade);
		findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup rg = (RadioGroup) findViewById(R.id.trade_rg);
		rg.setOnCheckedChangeListener(this);
		// check() fires onCheckedChanged only if the checked id changes; when the layout already
		// checks exception_rb nothing fires and mContent stays null, which the explicit call after
		// it covers.
		rg.check(R.id.exception_rb);
		if (mContent == null) {
			onCheckedChanged(rg, R.id.exception_rb);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than normal_rb selects the exception list.
		Fragment to = checkedId == R.id.normal_rb ? mNormalFragment : mExceptionFragment;
		if (to == mContent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mContent != null) {
			ft.hide(mContent);
		}
		// Adding on first display and hiding otherwise keeps each fragment's views instead of
		// recreating them.
		if (to.isAdded()) {
			ft.show(to);
		} else {
			ft.add(R.id.content_frame, to);
		}
		ft.commit();
		// The commit is applied later, but mContent changes at once.
		mContent = to;
	}

	/**
	 * 成交详情修改或删除后，交给两个列表刷新；未打开过的列表首次显示时才加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mExceptionFragment.isAdded()) {
			mExceptionFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (mNormalFragment.isAdded()) {
			mNormalFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
