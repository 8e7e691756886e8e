/*
 * Serializable picture record. image has a getter and a setter, while typename is only a public
 * field.
 */
package com.quarirex.fmm.entity;

import java.io.Serializable;

public class PicBean implements  Serializable{
	private static final long serialVersionUID = 1L;
	//图片地址
	public String image;
	// 类型名
	public String typename;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	

}
