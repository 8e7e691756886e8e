package com.quarirex.fmm.entity;

import java.io.Serializable;

/**
 * Serializable for passing between activities; money fields are strings and need parsing before
 * any arithmetic.
 */
public class TradeBean implements Serializable{
   
	private static final long serialVersionUID = 1L;
	public String id; // ":"427da6f0-1f7a-44d0-89af-99c72b6a2b1d",
	//系统id
	public String userid;
	//系统username
	public String username;
	//楼盘id
	public String baseid;
	//客户名
	public String customername;
	//客户手机号
	public String customerphone;
	//面积
	public String acreage;
	//朝向
	public String orientations;
	//楼层
	public String floornum;
	/**
	 * The status values are not defined on the client, so compare them as the server sends them.
	 */
	public String status;
	public String createtime;
	public String updatetime;
	//成交日期
	public String dealtime;
	//户型
	public String saletype;
	//物业公司名
	public String apartmentname;
	//窗户
	public String room;
	//联系方式  address
	public String office;
	//抵押银行
	public String mortgage;
	//总成交额
	public String dealtotal;
	//成交价
	public String dealprice;
	//佣金
	public String bonus;
	//线下奖励
	public String linebouns;
	//微
	public String wei;
	//需要你说明
	public String partnermission;
	//驳回原因
	public String rejectMessage;
	//拒绝原因
	public String backMessage;
}
