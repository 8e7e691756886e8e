package com.quarirex.fmm.entity;

/**
 * 区域片区
 */
public class CityAreaZoneBean {
	
	//主键id
	public String id;
	//合作方id
	public String partnerId;
	//省份id
	public String provinceId;
	//省名称
	public String provinceName;
	//城市id
	public String cityId;
	//城市名称
	public String cityName;
	//城市片区id
	public String areaId;
	//城市片区名称
	public String areaName;
	//区域片区名称name
	public String zoneName;
	//1表示有效，-1表示无效
	public String status;
	//修改人
	public String operatorId;
	//修改时间
	public String createTime;

}
