/*
 * Card for one HouseTypeBean. initView inflates the layout and looks up its views once. init then
 * fills in the name, structure, price with its unit and the description, loads the first image
 * URL, and adds one coloured MarkerView per typelist entry to an AutoNextLineLinearlayout.
 */
package com.quarirex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.HouseTypeBean;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class HouseTypeView extends LinearLayout{
	/**
	 * Eleven marker colours; typelist index i uses colorIds[i % 11], so a twelfth entry starts
	 * the colours again.
	 */
	private int[] colorIds = {R.color.house_mark1,R.color.house_mark2,R.color.house_mark3,R.color.house_mark4,R.color.house_mark5,
			R.color.house_mark6,R.color.house_mark7,R.color.house_mark8,R.color.house_mark9,R.color.house_mark10,R.color.house_mark11};
	
	private ImageView ivImg;
	private TextView tvName,tvStructure;
	private TextView tvPrices;
	private TextView tvDesc;
	
	private AutoNextLineLinearlayout mMarkerLayout;
	
	public HouseTypeView(Context context) {
		super(context);
		initView(context);
	}
	
	public HouseTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_house_type, this, true);
		
		ivImg = (ImageView)findViewById(R.id.house_type_iv);
		
		tvName = (TextView)findViewById(R.id.house_type_name_tv);
		tvStructure = (TextView)findViewById(R.id.house_type_structure_tv);
		
		mMarkerLayout = (AutoNextLineLinearlayout)findViewById(R.id.marker_layout);
		
		tvPrices = (TextView)findViewById(R.id.house_type_prices_tv);
		
		tvDesc = (TextView)findViewById(R.id.house_type_desc_tv);
	}
	
	public void init(HouseTypeBean bean){
		tvName.setText(bean.name);
		tvStructure.setText(bean.makeup);
		tvPrices.setText(String.valueOf(bean.price)+bean.priceunit);
		tvDesc.setText(bean.layoutdesc);
		
		String url = "";
		if(!TextUtils.isEmpty(bean.image)){
			// image may hold several comma-separated paths, and only the first is shown:
			// "a.jpg,b.jpg" gives "a.jpg". A value that starts with a comma gives an empty first
			// path, which falls back to the default image.
			String[] paths = bean.image.split(",");
			if(paths.length > 0){
				url = paths[0];
			}
		}
		if(!TextUtils.isEmpty(url)){
        	// If loading fails, the image library shows default_image_bg, which matches the no-URL
        	// case.
        	DisplayImageOptions option = new DisplayImageOptions.Builder()
        		.showImageOnFail(R.drawable.default_image_bg)
        		.build();
        	BitmapCacheManager.getInstance(getContext()).displayImage(url, ivImg,option);
        }else{
        	ivImg.setImageResource(R.drawable.default_image_bg);
        }
		
		// Markers are appended to whatever mMarkerLayout already holds; nothing here removes
		// earlier ones.
		if(bean.typelist != null){
			for (int i=0;i<bean.typelist.length;i++) {
				MarkerView markerView = new MarkerView(getContext());
				markerView.setResources(colorIds[i % colorIds.length], bean.typelist[i].typename);
				mMarkerLayout.addView(markerView);
			}
		}
	}

}
