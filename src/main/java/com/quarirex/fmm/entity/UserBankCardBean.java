/*
 * Plain record of a user's bank card, linked by bankid and userid, with every field, status
 * included, a string.
 */
package com.quarirex.fmm.entity;

public class UserBankCardBean {

	//"id":"195",
	public String id;
	
	public String userid;
	
	public String username;
	
	//银行id
	public String bankid;
	
	public String bankname;
	
	//卡号
	public String cardno;
	
	//身份证
	public String idcard;
	
	//开户分行
	public String branchname;
	
	//持卡人
	public String cardholder;
	
	//1表示有效，-1表示无效
	public String status;

	public String createTime;
}
