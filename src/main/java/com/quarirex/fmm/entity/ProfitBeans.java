package com.quarirex.fmm.entity;

import java.util.List;

/**
 * The reply's data list is parsed into ProfitBean items.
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

	public List<ProfitBean> data;
	
	

}
