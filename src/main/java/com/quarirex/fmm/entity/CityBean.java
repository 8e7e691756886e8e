/*
 * Serializable plain record of a city with ids, names and status. sortLetters holds a sort key
 * that is kept apart from the name fields.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;

public class CityBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;
	//合作方id
	public String partnerId;
	//省份id
	public String provinceId;
	//省名称
	public String provinceName;
	//城市名称
	public String cityName;
	//1表示有效，-1表示无效
	public String status;
	public String sortLetters;
	
	//修改人
	public String operatorId;
	//修改时间
	public String createTime;
}
