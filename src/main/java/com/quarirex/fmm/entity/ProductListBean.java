/*
 * Plain record for a product list entry, holding an id, an image and an ordering number.
 */
package com.quarirex.fmm.entity;

public class ProductListBean {
	// 团购商品ID
	public int id;

	//图片地址
	public String promotion_img;
	
	//orderseq图片排序
	public int orderseq;

}
