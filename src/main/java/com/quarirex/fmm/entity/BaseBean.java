/*
 * Base for reply beans, holding a status code, a message and paging info for subclasses.
 */
package com.quarirex.fmm.entity;

public class BaseBean {
	//状态码，1为成功，-1为该手机号码已注册，-2为手机号码不正确   -3幸会无数据
	protected int retCode;
	
	//retCode为1时，描述为成功；。-1为该手机号码已注册，-2为手机号码不正确  -3幸会无数据
	protected String message;
	
	protected PageBean page;
}
