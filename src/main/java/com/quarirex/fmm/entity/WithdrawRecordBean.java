/*
 * Withdrawal record whose int status takes one of four constants: 1 applying, 2 passed, 3 arrived
 * and 4 not passed. The constant values do not follow the order in which they are declared.
 */
package com.quarirex.fmm.entity;

public class WithdrawRecordBean {

	/**
	 * 申请中
	 */
	public static final int APPLY_ING = 1;
	/**
	 * 已到账
	 */
	public static final int WITHDRAWED = 3;
	/**
	 * 通过
	 */
	public static final int PASS = 2;
	/**
	 * 没有通过
	 */
	public static final int UNPASS = 4;

	//"createtime":"2015-11-17 21:36:26.0",
	public String createtime;
	
	//"id":28,
	public String id;
	
	//"remark":"提现",
	public String remark;
	
	//"status":3,
	public int status;
	
	//"price":1231
	public double price;
	

}
