/*
 * Serializable detail of a promotional product, holding times, prices and counts plus two nested
 * lists, priceContrast and priceRules. Both nested types are non-static inner classes that are
 * themselves Serializable, so serializing an entry also writes its enclosing ProductDetailBean.
 * endtime and begintime are strings, while endSeconds is a long count.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;
import java.util.List;

public class ProductDetailBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String promotion_img;
	
	//活动名称
	public String name;
	
	//long? 结束时间
	public String endtime;
	
	//开始时间?
	public String begintime;
	
	//原价
	public String baseprice;
	
	//活动描述
	public String description;
	
	//1品质-团购产品,2合作方-团购产品,3精品,4秒杀,5拍卖
	public String producttypeid;
	
	//团购商品p_id
	public String id;
	
	//活动代号
	public String grouponActive;
	
	//商品加急过的剩余时间
	public long endSeconds;
	
	//已经有多少订单,最小30数量
	public int orderCount;
	

	public List<PriceContrast> priceContrast;
	
	public class PriceContrast implements Serializable{
		private static final long serialVersionUID = 1L;
		
		//? 渠道名称
		public String salename;
		
		//? 单价
		public float saleprice;
	}
	
	public List<PriceRules> priceRules;
	
	public class PriceRules implements Serializable{
		private static final long serialVersionUID = 1L;

		//团购价
		public String grouponprice;
		
		//购买数量
		public int buycount;
	}

	public String comparedescri;

	public String longimg;

}
