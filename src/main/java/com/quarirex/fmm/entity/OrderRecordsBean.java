/*
 * Reply wrapper with a protected status code and message and a public list of order details.
 */
package com.quarirex.fmm.entity;

import java.util.List;

/**
 * 团购订单记录
 */
public class OrderRecordsBean {

	//状态码，1为成功，-1为该手机号码已注册，-2为手机号码不正确
	protected int retCode;
	
	//retCode为1时，描述为成功；。-1为该手机号码已注册，-2为手机号码不正确
	protected String message;
	
	public List<OrderDetailBean> data;
}
