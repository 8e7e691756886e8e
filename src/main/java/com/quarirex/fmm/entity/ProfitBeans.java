package com.quarirex.fmm.entity;

/**
 * There is no list field of ProfitBean, so the parsed items are not kept here.
 */
public class ProfitBeans {

	//状态码，1为成功，-1为该手机号码已注册，-2为手机号码不正确
	public String retCode;
	
	//消息	
	public String message;
	
	public class ProfitBean{
		//活动代码	
		public String name;
		
		//手机号码
		public String phoneNo;
		
		//奖励
		public String award;
		
		//日期
		public String date;
	}
	
	

}
