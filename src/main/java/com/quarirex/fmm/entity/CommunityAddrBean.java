/*
 * Reply wrapper with a string retCode and message plus a list of CommunityBean address records.
 * CommunityBean is a non-static inner class, so building one directly needs an enclosing instance.
 */
package com.quarirex.fmm.entity;

import java.util.List;

/**
 * 小区地址赔偿
 */
public class CommunityAddrBean {


	public String retCode;
	public String message;
	public List<CommunityBean> data;

	public CommunityAddrBean(){

	}

	public class CommunityBean {

		public String address;
		public String id;
		public String createtime;
		public String partnerid;
		public String areaname;
		public String addressDesc;
		public String addressdetail;
		public String provincename;
		public String cityname;

		public CommunityBean(){

		}

	}
}
