/*
 * City list adapter grouped by the first character of sortLetters, with '#' used when sortLetters
 * is null. A row shows its catalog letter only when it is the first row of its section, found by a
 * scan from the top. Rows must therefore be grouped by letter for each group to get a header.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.CityBean;

import java.util.List;

/**
 * 按首字母分组的城市列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<CityBean> mList;

	public SortAdapter(Context context, List<CityBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_city);
		CityBean city = mList.get(position);
		// E.g. for letters A, A, B the second row's section A starts at position 0, so its letter
		// is hidden; each call scans from the top.
		boolean first = position == getPositionForSection(getSectionForPosition(position));
		holder.getView(R.id.catalog).setVisibility(first ? View.VISIBLE : View.GONE);
		holder.setTextView(R.id.catalog, city.sortLetters);
		holder.setTextView(R.id.title, city.cityName);
		return holder.getConvertView();
	}

	public int getSectionForPosition(int position) {
		String letters = mList.get(position).sortLetters;
		return letters == null ? '#' : letters.charAt(0);
	}

	/**
	 * 首字母第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top; the first match wins.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}
}
