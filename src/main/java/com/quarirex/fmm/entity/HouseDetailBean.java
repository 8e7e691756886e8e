package com.quarirex.fmm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * This class does not extend BaseBean, so it does not inherit page.
 */
public class HouseDetailBean {
	
	//状态码，1为成功，-1为该手机号码已注册，-2为手机号码不正确
	protected int retCode;
	
	//retCode为1时，描述为成功；。-1为该手机号码已注册，-2为手机号码不正确
	protected String message;
	
	public DataBean data;
	
	public class DataBean{
		
		public HomeHouseListBean.HomeHouseListItemBean bd;
		
		public BdOtherBean bdOther;
		
		public List<HouseTypeBean> layoutList;
		
	}
	
	public class BdOtherBean{
		
		/**
		 * baseid is an int here, but a string in most other beans.
		 */
		public int baseid;
		
		public List<PicBean> picList;
		
		public List<AttrValBean> attrValList;
		
		public List<FeatureBean> featureList;
		
		public List<ManagerBean> managerList;
		
		public List<NearBean> nearList;
		
		public List<MatchBean> matchList;
		
		public List<VedioBean> vedioList;
	}
	
	public class MatchBean{
		
		public String val;
		
		public String matchname;
	}
	
	public class NearBean{
		
		public String val;
		
		public String nearname;
	}
	
	/**
	 * Only ManagerBean is Serializable. It is a non-static inner class, but its items come from
	 * Gson, which leaves the reference to the enclosing HouseDetailBean empty, so they serialize.
	 */
	public class ManagerBean implements  Serializable{
		private static final long serialVersionUID = 1L;
		public String managername;
		public String phoneno;
		/**
		 * This is a client-side selection flag and starts as false.
		 */
		public boolean checked = false;
	}
	
	public class FeatureBean{
		public String val;
		
		public String featurename;
	}
	
	public class AttrValBean{
		
		public String val;
		
		public String attrname;
	}
	
	public class VedioBean{
		
		public String vediourl;
		
		
	}
}
