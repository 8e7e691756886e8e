/*
 * Plain data holder for a discounted new-house listing, where every field, price included, is a
 * string.
 */
package com.quarirex.fmm.entity;

public class DealsNewHouseBean {
	
	public String id;
	//楼盘名称
	public String title;
	//楼盘地址
	public String address;
	public String desc;
	public String thumbnail;
	public String area;
	public String price;
	public String discount;

}
