package com.quarirex.fmm.entity;

/**
 * pushtype is "1", "2" or "3"; type is "1" for news and "0" for an archive.
 */
public class SubscriptionBean {

	//ID
    public String id;

	//楼盘id
	public String baseid;

	//楼盘名称
	public String basename;

	//消息推送类型(1-优惠通知；2-降价通知；3-新开盘通知)
	public String pushtype;

	//创建时间
	public String createtime;

	//新闻URL
	public String newsurl;

	//新闻标题
	public String title;

	//新闻类型(1-新闻；0-档案)
	public String type;
}
