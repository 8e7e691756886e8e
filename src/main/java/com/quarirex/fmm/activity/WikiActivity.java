/*
 * Shows the asset wiki.png in a SubsamplingScaleImageView under a title bar labelled with the wiki
 * string. Nothing else happens on this screen.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.view.subscaleview.ImageSource;
import com.quarirex.view.subscaleview.SubsamplingScaleImageView;

public class WikiActivity extends BaseActivity {

	private SubsamplingScaleImageView ivImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki);
		initTitleBar(R.string.wiki);
		ivImageView = (SubsamplingScaleImageView) findViewById(R.id.imageview);
		ivImageView.setImage(ImageSource.asset("wiki.png"));
	}
}
