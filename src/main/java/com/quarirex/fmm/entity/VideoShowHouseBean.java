/*
 * Serializable record that pairs a house's name, description, address and image with a video
 * address.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;

public class VideoShowHouseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	// 楼盘名字
	public String basename;
	// 楼盘简介
	public String desction;
	// 楼盘地址
	public String address;
	// 楼盘图片
	public String image;
	// 视频地址
	public String vediourl;

}
