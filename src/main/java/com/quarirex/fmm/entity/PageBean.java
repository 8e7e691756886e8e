package com.quarirex.fmm.entity;

/**
 * 分页对象
 */
public class PageBean{


	//页码/当前页
	public int curPage;
	//每页条目数量
	public int pageSize;
	//总记录数 
	public int counts;
	//总页数
	public int totalPage;
	
	/**
	 * The int fields default to 0 until the server fills them in.
	 */
	public PageBean(){

	}

}
