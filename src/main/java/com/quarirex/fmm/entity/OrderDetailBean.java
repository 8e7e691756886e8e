package com.quarirex.fmm.entity;

/**
 * 订单明细
 */
public class OrderDetailBean {
	//收货人名字
	public String receiveName;
	public String productImg;
	//产品价格
	public String productPrice;
	//产品id
	public String productId;
	//订单号
	public String orderNo;
	//收货人电话
	public String receiveMobile;
	//收货人地址
	public String receiveaddressid;
	//订单状态，0正常，-1删除，1锁定，2完成
	/**
	 * Status is an int: 0 normal, -1 deleted, 1 locked, 2 done.
	 */
	public int orderStatus;
	//产品数量
	public String productQuantity;
	//收货人地址详情
	public String addressDetail;
	//收货人区域ID
	public String addressid;
	//产品名称
	public String productName;

}
