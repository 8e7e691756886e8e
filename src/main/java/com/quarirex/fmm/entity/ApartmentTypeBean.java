/*
 * Plain data holder for an apartment type record, where status 1 means valid and 2 invalid.
 */
package com.quarirex.fmm.entity;

public class ApartmentTypeBean {

	public String id;
	public String partnerId;
	public String name;
	public String image;
	/**
	 * 1-有效 2-无效
	 */
	public String status;
	public String operatorId;
	public String createTime;
}
