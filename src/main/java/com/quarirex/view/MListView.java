/*
 * Wraps a ListView together with a TextView that the ListView shows in its place when its adapter
 * is empty, and passes adapter and listener calls straight through to the inner list.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;

public class MListView extends RelativeLayout{

	private ListView listview;
	private TextView emptyview;
	
	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MListView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_listview_empty, this, true);
		listview = (ListView)findViewById(R.id.listview);
		emptyview = (TextView)findViewById(R.id.emptyview);
		// With the empty view set, ListView switches visibility between itself and emptyview
		// according to the adapter's item count.
		listview.setEmptyView(emptyview);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		listview.setOnItemClickListener(listener);
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener listener){
		listview.setOnScrollListener(listener);
	}
	
	public void setAdapter(ListAdapter adapter){
		listview.setAdapter(adapter);
	}
	
	/**
	 * Sets the empty-state text from a string resource id; the null check covers a layout without
	 * that view.
	 */
	public void setEmpty(int resId){
		if(emptyview != null){
			emptyview.setText(resId);
		}
	}
	public void setEmpty(String text){
		if(emptyview != null){
			emptyview.setText(text);
		}
	}
	
	/**
	 * Exposes the inner ListView for settings this wrapper does not pass through.
	 */
	public ListView getListview(){
		return listview;
	}
	
}
