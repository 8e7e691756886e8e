/*
 * Plain record in which every field is a string, levels and orderBy included, so numeric ordering
 * needs parsing first.
 */
package com.quarirex.fmm.entity;

public class ReferralsMsgBean {
	
	public String id;
	
	public String createTime;
	
	public String operatorId;
	
	public String partnerId;
	
	public String code;
	
	public String name;
	
	public String parentId;
	
	public String levels;
	
	//状态，1表示有效，-1表示无效
	public String status;
	
	public String orderBy;
	
	public String icon;
	
	public String webSite;
	
	public String des;
	
	public String parentName;
	
	

}
