/*
 * Serializable record of a house layout with its image, description, area, price and a typelist
 * array of marker names. HouseTypeMarkerBean is a non-static inner class, so serializing one also
 * writes its enclosing HouseTypeBean.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;

public class HouseTypeBean implements  Serializable{
	private static final long serialVersionUID = 1L;

	//图片地址
	public String image;

	// 户型，比如三室两厅
	public String layoutdesc;

	// 面积
	public String acreage;
	
	//户型名
	public String name;

	//户型图模块
	public HouseTypeMarkerBean[] typelist;

	// 单位
	public String priceunit;
	//供气方式
	public String fixturename;
	//发售方式
	public String saletype;
	//楼层和户型
	public String orientations;
	//均价
	public String price;
	//楼栋号(1#1#,2#1#)
	public String makeup;
	//精装房/普通房
	public String roomrate;
	
	public class HouseTypeMarkerBean implements  Serializable{
		private static final long serialVersionUID = 1L;

		// 类型名
		public String typename;
	}
	

}
