/*
 * Reply bean that adds a list of house listing items to BaseBean's code, message and page. The
 * list starts empty rather than null, so it can be iterated before any items are added.
 * HomeHouseListItemBean is a non-static inner class, so building one directly needs an enclosing
 * HomeHouseListBean.
 */
package com.quarirex.fmm.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeHouseListBean extends BaseBean{

	public List<HomeHouseListItemBean> data = new ArrayList<HomeHouseListItemBean>();
	public class HomeHouseListItemBean{
		// id
		 public String id;
		// 楼盘名字
		 public String name;
		// 楼盘地址
		 public String address;
		// 最新单价
		 public String price;
		  // 楼盘图片
		 public String image;
		 //纬度（高德地图）
		 public String lat;
		 //经度（高德地图）
		 public String lon;
		//优惠信息
		 public String discountmsg ;
		 /**
		  * 楼盘描述
		  */
		 public String desction;
		public String priceunit;
		public String typesName;
		public String fixTypesName;
		/**
		 * 1-在线，2-下线
		 */
		public int salestatus;
		public String developername;
		public String commissionmsg;
		//代理佣金
		public String agentcommission;
		public String areazonename;
		public String begintime;
		public String phoneno;
		public String givetime;
		
	}
}
