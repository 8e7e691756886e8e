package com.quarirex.fmm.entity;

/**
 * Either apartmentId or website can be the tap target; both may be null.
 */
public class HomeBannerBean {
	
	//图片地址
	public String imageUrl;
	
	//楼盘id
	public String apartmentId;
	
	//网址
	public String website;
	
	//标题
	public String title;

}
