package com.quarirex.fmm.entity;

import java.util.List;

/**
 * Status is text, "1" or "-1"; areaZoneList may be null when the server leaves it out.
 */
public class CityAreaBean {
	
	//主键id
	public String id;
	//合作方id
	public String targetType;
	//省份id
	public String provinceId;
	//省名称
	public String provinceName;
	//城市id
	public String cityId;
	//城市名称
	public String cityName;
	//城市片区名称
	public String areaName;
	//1表示有效，-1表示无效
	public String status;
	//修改人
	public String operatorId;
	//修改时间
	public String createTime;
	
	public String partnerId;
	/**
	 * 所在区域
	 */
	public List<CityAreaZoneBean> areaZoneList;

}
