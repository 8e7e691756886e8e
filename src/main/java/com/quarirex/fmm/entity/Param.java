package com.quarirex.fmm.entity;

import java.io.Serializable;

//属性列表类，包括属性ID、属性值
public class Param implements Serializable{
	private static final long serialVersionUID = 1L;
	public int productattrid;//商品属性Id

	public int productid;// 商品id
	
	/**
	 * attrtype picks which list of ProductParamsBean the entry belongs to: 0, 1 or 2.
	 */
	public int attrtype;// 属性类型 0 功能 1 规格 2 更多

	public String attrname;// 属性名称

	public String attrvalue;//属性值
}
