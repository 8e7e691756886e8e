package com.quarirex.fmm.entity;

/**
 * 主页元素（楼盘，促销，活动等）
 * 
 * 
 */
public class ActivityBean {

	/**
	 * All fields are strings as sent by the server; status is compared as text, "1" or "2".
	 */
	public String actName;
	// 图片地址
	public String url;
	// 类型,
	public String type;
	// 1代表正常，2删除
	public String status;
	// 标题
	public String Title;
	//内容
	public String content;

}
