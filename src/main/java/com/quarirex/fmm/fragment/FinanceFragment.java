/*
 * Fragment that only inflates fragment_finance, without attaching it to the container, and has no
 * other behaviour.
 */
package com.quarirex.fmm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarirex.fmm.R;

/**
 * 金融
 */
public class FinanceFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_finance, container, false);
	}
}
