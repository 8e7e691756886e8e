package com.quarirex.fmm.entity;

/**
 * canCash is a string flag, not a boolean.
 */
public class TradeIncomeBean {
	
	//物业公司
	public String apartmentname;
	
	//楼头数
	public String floornum;
	
	//成交日期
	public String dealtime;
	
	//奖励
	public String bonus;
	
	//是否可以提现
	public String canCash;
	

}
