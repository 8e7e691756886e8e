/*
 * Shows a swipeable guide of full-screen pages with a row of radio-button dots kept in step with
 * the pager. On the last page an image appears, and tapping it opens MainActivity and finishes the
 * guide. Pages and dots are built in the same loop, so dot i has id i and matches page i, which
 * both listeners rely on.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.AdviewAdapter;

import java.util.ArrayList;

/**
 * App引导页
 */
public class GuidActivity extends Activity {

	/**
	 * Array order is page order, and its length sets the page count, the dot count and which page
	 * counts as last.
	 */
	private int[] resIds = { R.drawable.guid_1, R.drawable.guid_2,
			R.drawable.guid_3, R.drawable.guid_4, R.drawable.guid_5,
			R.drawable.guid_6 };
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ImageView mExperience;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mRadioGroup = (RadioGroup) findViewById(R.id.guid_radio_group);
		ArrayList<View> list = new ArrayList<View>();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < resIds.length; i++) {
			ImageView im = new ImageView(GuidActivity.this);
			im.setLayoutParams(lp);
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			list.add(im);
			RadioButton rbtn=new RadioButton(this);
			rbtn.setButtonDrawable(R.drawable.btn_guid_block_s);
			// The dot's id equals the page index, so a checkedId can be passed straight to
			// setCurrentItem.
			rbtn.setId(i);
			mRadioGroup.addView(rbtn);
		}
		mViewPager.setAdapter(new AdviewAdapter(this, list, resIds));
		mExperience=(ImageView)findViewById(R.id.experience_iv);
		// Hidden until the last page is selected.
		mExperience.setVisibility(View.GONE);
		mExperience.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuidActivity.this,MainActivity.class));
				GuidActivity.this.finish();
				System.gc();
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checking a dot moves the pager, whose onPageSelected checks the same dot
						// again, so the round trip stops there.
						mViewPager.setCurrentItem(checkedId);
					}
				});
		// Checks the first dot before the page listener is attached, so the image stays hidden at
		// start.
		mRadioGroup.check(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageSelected(int page) {
				mRadioGroup.check(page);
				// With six images, only page 5 shows the image, and swiping back hides it again.
				if(page==resIds.length-1){
					mExperience.setVisibility(View.VISIBLE);
				}else{
					mExperience.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
	}
}
