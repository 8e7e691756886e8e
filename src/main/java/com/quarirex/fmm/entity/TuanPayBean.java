/*
 * Serializable line in a payment list. checked starts true, so each new item counts as selected,
 * while quantity is an int and price a float.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;

public class TuanPayBean implements Serializable{
	
	private static final long serialVersionUID = 1L;

	// 是否被选中支付
	public boolean checked = true;
	
	
	//图片地址
	public String productImg;
	
	//订单号
	public String orderNo;
	
	//商品id
	public String productId;
	
	//商品名
	public String productName;
	
	//商品数量
	public int productQuantity;
	
	//商品价格
	public float productPrice;
}
