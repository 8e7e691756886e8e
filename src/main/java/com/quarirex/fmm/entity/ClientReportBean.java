package com.quarirex.fmm.entity;

/**
 * status is the value grade 0 to 4, while statusStr holds the text shown for it; both must be kept
 * in step.
 */
public class ClientReportBean {
	//id
	public String id;
	//客户名称
	public String customername;
	//客户号码
	public String customerphoneno;
	//操作人名称
	public String operatorname;
	//价值(0为普通，1为A级,2为B级,3为C级,4为N级)
	public int status;
	//保护期
	public String protecttime;
	//预计到访日期
	public String arrivaltime;
	//楼盘id
	public String baseid;
	//楼盘名称
	public String basename;
	//门店id
	public String partnerid;
	//门店名称
	public String partnername;
	//操作人id
	public String operatorid;
	//创建时间, 返回yyyy-MM-dd HH:mm:ss格式字符串
	public String createtime;
	//操作人姓名
	public String userid;
	//备注
	public String description;
	//参数传递,当文字描述不够用时用此传递参数
	public String params;
	//当前时间
	public String currentTime;
	//用于显示状态
	public String statusStr;
}
