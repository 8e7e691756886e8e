package com.quarirex.fmm.entity;

/**
 * All fields are strings; status is "1" for normal and "-1" for deleted.
 */
public class BankBean {
	//"id":"YHYZ",
	public String id;
	
	//名称
	public String name;
	
	//英文名
	public String ename;
	
	//客户热线
	public String hotline;
	
	//来源
	public String source;
	
	public String auditname;
	
	//审核人
	public String auditor;
	
	//审核时间
	public String createTime;
	
	// 状态  1正常，-1 删除
	public String status;

}
