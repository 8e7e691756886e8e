/*
 * A small label whose background and text colour both come from one colour resource; its text is
 * given either as a string or as a string resource id.
 */
package com.quarirex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;

public class MarkerView extends LinearLayout{

	private LinearLayout layout;
	private TextView tv;
	
	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MarkerView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_marker_view, this, true);
		layout = (LinearLayout)findViewById(R.id.marker_layout);
		tv = (TextView)findViewById(R.id.marker_tv);
	}
	
	public void setResources(int colorId,String text){
		layout.setBackgroundResource(colorId);
		// The same colour id is read again as a ColorStateList for the text, so the text colour
		// matches the background.
		ColorStateList csl = getResources().getColorStateList(colorId);
		if(csl != null){
			tv.setTextColor(csl);
		}
		tv.setText(text);
		
	}
	
	/**
	 * Same as the String overload, except the text comes from a string resource id.
	 */
	public void setResources(int colorId,int textId){
		layout.setBackgroundResource(colorId);
		ColorStateList csl = getResources().getColorStateList(colorId);
		if(csl != null){
			tv.setTextColor(csl);
		}
		tv.setText(textId);
		
	}
	
}
